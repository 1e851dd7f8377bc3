/*
 * Lists the roles a user can pick at login, one row per Role with avatar, user name, school and a
 * class or teacher label. getView inflates login_choose_role_item only when no row is recycled and
 * keeps its views in a RoleHolder tag. On each call it rebinds all four views, loading the avatar
 * thumbnail with ImageUtil's avatar display options through the inherited imageLoader.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RoleAdapter extends WrapBaseAdapter<Role> {
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public RoleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getAvatarDisplayImageOptions();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class RoleHolder {
		TextView tvRoleName;
		TextView tvRoleScholl;
		TextView tvRoleClass;
		ImageView imgRoleHead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoleHolder roleHolder;
		if (convertView == null) {
			roleHolder = new RoleHolder();
			convertView = inflater.inflate(R.layout.login_choose_role_item,
					null);
			roleHolder.imgRoleHead = (ImageView) convertView
					.findViewById(R.id.img_role_head);
			roleHolder.tvRoleName = (TextView) convertView
					.findViewById(R.id.tv_role_name);
			roleHolder.tvRoleScholl = (TextView) convertView
					.findViewById(R.id.tv_role_school);
			roleHolder.tvRoleClass = (TextView) convertView
					.findViewById(R.id.tv_role_class);
			convertView.setTag(roleHolder);
		} else {
			roleHolder = (RoleHolder) convertView.getTag();
		}
		// The default head is set before the load starts, so a recycled row does not show the
		// previous role's avatar while the new thumbnail arrives.
		roleHolder.imgRoleHead
				.setImageResource(R.drawable.public_user_head_nomal);
		Role role = getItem(position);
		roleHolder.tvRoleName.setText(role.getUserName());
		roleHolder.tvRoleScholl.setText(role.getSchoolName());

		// A user type of 1 shows the fixed teacher label. Any other type shows the class name, and
		// an empty class name leaves the label as it was.
		if (role.getUserType() == 1) {
			roleHolder.tvRoleClass.setText("老师");
		} else {
			if (!StringUtil.isEmpty(role.getClassName())) {
				roleHolder.tvRoleClass.setText(role.getClassName());
			}
		}
		imageLoader.displayImage(role.getAvatarThumb(), roleHolder.imgRoleHead,
				options);
		return convertView;
	}

}
