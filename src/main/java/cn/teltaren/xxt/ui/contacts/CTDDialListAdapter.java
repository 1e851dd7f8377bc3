/*
 * Draws each contact row of the dial list on top of ContactBaseExpandableListAdapter, which
 * supplies the groups, children, inflater and filtering. Rows reuse a view holder kept as the
 * view's tag. The call icon shows only for contacts with a non-empty dial request, and it opens
 * CTDActivity with that contact.
 */
package cn.teltaren.xxt.ui.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.ContactBaseExpandableListAdapter;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CTDDialListAdapter extends ContactBaseExpandableListAdapter {
	/**
	 * Kept so the call icon can start CTDActivity. It is cast to CTDDialListActivity there, so the
	 * adapter must be built with that activity.
	 */
	private Context context;
	
	public CTDDialListAdapter(Context context,ExpandableListView expandableListView) {
		super(context, expandableListView);
		this.context = context;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildView childView;
		// A view is inflated and its holder created only when there is no recycled view; otherwise
		// the holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctd_dial_list_item, null);
			childView = new ChildView();
			childView.imgAvatar =(ImageView) convertView.findViewById(R.id.ctd_dial_contact_avatar);
			childView.tvContactName=(TextView) convertView.findViewById(R.id.ctd_dial_contact_name);
			childView.tvContactPhone=(TextView) convertView.findViewById(R.id.ctd_dial_contact_phone);
			childView.imgCall=(ImageView) convertView.findViewById(R.id.ctd_dial_contact_call);
			convertView.setTag(childView);
		} else {
			childView = (ChildView) convertView.getTag();
		}
		Contact c = (Contact) getChild(groupPosition, childPosition);
		if(c != null){
			childView.tvContactName.setText(c.getContactName());
			ImageLoader.getInstance().displayImage(c.getAvatar(), childView.imgAvatar,
					ImageUtil.getAvatarDisplayImageOptions());
			// The contact is stored on the icon, so the click handler reads the row's current
			// contact from the view.
			childView.imgCall.setTag(c);
			childView.imgCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Contact c = (Contact) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putParcelable("object", c);
					IntentUtil.startActivity((CTDDialListActivity) CTDDialListAdapter.this.context,CTDActivity.class,bundle);
				}
			});
			// Uses INVISIBLE rather than GONE, so the icon keeps its space and rows line up
			// whether or not a call is possible.
			if(c.getDialReq()!=null&&!c.getDialReq().equals("")){
				childView.imgCall.setVisibility(View.VISIBLE);
			}else{
				childView.imgCall.setVisibility(View.INVISIBLE);
			}
			// Types 1 to 4 get a role label, and any other type, type 9 included, clears it.
			int contactType = c.getContactType();
			switch (contactType) {
			case 1:
				childView.tvContactPhone.setText("教师");
				break;
			case 2:
				childView.tvContactPhone.setText("家长");
				break;
			case 3:
				childView.tvContactPhone.setText("学生");
				break;
			case 4:
				childView.tvContactPhone.setText("OA联系人");
				break;
			case 9:
				childView.tvContactPhone.setText("");
				break;
			default:
				childView.tvContactPhone.setText("");
				break;
			}
		}
		return convertView;
	}
	
	private static class ChildView {
		ImageView imgAvatar;
		TextView tvContactName;
		TextView tvContactPhone;
		ImageView imgCall;
	}

	
}
