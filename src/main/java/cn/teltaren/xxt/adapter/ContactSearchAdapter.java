/*
 * Shows contact search results as rows with an avatar, a name and a second line whose text depends
 * on the contact type.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ContactSearchAdapter extends WrapBaseAdapter<Contact> {

	private Context mContext;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public ContactSearchAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getAvatarDisplayImageOptions();
	}

	/**
	 * Item ids are list positions, not contact ids.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactSearchHolder holder = null;
		// Views are inflated once and cached in a tag holder, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ContactSearchHolder();
			convertView = inflater.inflate(R.layout.contact_search_item, null);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.search_avatar);
			holder.tvSearchName = (TextView) convertView
					.findViewById(R.id.search_name);
			holder.tvSearchPhone = (TextView) convertView
					.findViewById(R.id.search_phone);

			convertView.setTag(holder);
		} else {
			holder = (ContactSearchHolder) convertView.getTag();
		}
		Contact c = getItem(position);
		// The avatar is loaded from the thumbnail URL with the avatar options set in the
		// constructor.
		imageLoader
				.displayImage(c.getAvatarThumb(), holder.imgAvatar, options);
		holder.tvSearchName.setText(c.getContactName());


		// Type 1 shows the phone number, while types 2, 3 and 4 show the fixed labels for parent,
		// student and OA contact. Any other type clears the line so that a reused row keeps no old
		// text.
		int contactType = c.getContactType();
		switch (contactType) {
		case 1:
			holder.tvSearchPhone.setText(c.getPhone());
			break;
		case 2:
			holder.tvSearchPhone.setText("家长");
			break;
		case 3:
			holder.tvSearchPhone.setText("学生");
			break;
		case 4:
			holder.tvSearchPhone.setText("OA联系人");
			break;
		default:
			holder.tvSearchPhone.setText("");
			break;
		}
		return convertView;
	}

	static public class ContactSearchHolder {
		ImageView imgAvatar;
		TextView tvSearchName;
		TextView tvSearchPhone;
	}

}
