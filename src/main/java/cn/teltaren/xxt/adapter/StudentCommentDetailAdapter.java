/*
 * A grid adapter for the students who received one comment, showing an avatar and a name per cell.
 * Cells are recycled through a static Holder kept in the view tag. Avatars use the avatar display
 * options from ImageUtil, and a student without a thumbnail gets the packaged default head loaded
 * through the same image loader.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 点评详情：收到该条点评的学生宫格（头像、姓名）
 */
public class StudentCommentDetailAdapter extends WrapBaseAdapter<Student> {

	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions options;

	public StudentCommentDetailAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// These are the avatar-specific options from ImageUtil, not the general picture options
		// used by the photo adapters.
		options = ImageUtil.getAvatarDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.student_comment_detail_adapter_item, null);
			holder.student_avatar = (ImageView) convertView.findViewById(R.id.student_avatar);
			holder.student_name = (TextView) convertView.findViewById(R.id.student_name);
			// The holder is stored on the cell so that later binds only cast the tag.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Student item = getItem(position);
		holder.student_name.setText(item.getName());
		// No thumb falls back to the default head, so a recycled cell never keeps another face.
		if (!StringUtil.isEmpty(item.getAvatarThumb())) {
			imageLoader.displayImage(item.getAvatarThumb(), holder.student_avatar, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.public_user_head_nomal, holder.student_avatar, options);
		}
		return convertView;
	}

	public final static class Holder {
		public ImageView student_avatar;
		public TextView student_name;
	}
}
