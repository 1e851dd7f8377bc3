/*
 * Binds an alphabetically sectioned contact list whose rows show name, phone or type label, avatar
 * and call, SMS and chat buttons. The first row of each letter group also shows that letter as a
 * header. The caller supplies sectionMap, which maps each sort letter to the position of its first
 * contact and drives both the headers and getPositionForSection. Calls go to the supplied Handler
 * as message 1 with the contact, SMS opens SendSMSActivity, and chat goes through IntentUtil.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.SendSMSActivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

public class ContactsAdapter extends WrapBaseAdapter<Contact> implements
		SectionIndexer {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Maps each sort letter to its first list position, and it must agree with the current item
	 * order or headers land on the wrong rows.
	 */
	private HashMap<Character, Integer> sectionMap;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private int userType;
	private Handler mHandler;

	public ContactsAdapter(Context context, Activity ac,
			HashMap<Character, Integer> sections,int userType,Handler handler) {
		mActivity = ac;
		mContext = context;
		this.userType = userType; 
		sectionMap=sections;
		mHandler = handler;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getAvatarDisplayImageOptions();
	}
	@Override
	public long getItemId(int position) {
		// Ids are contact ids, so a row keeps its id when the list order changes.
		return getItem(position).getContactId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_item, null);
			holder = new ContactsHolder();
			holder.tvGroupTag = (TextView) convertView
					.findViewById(R.id.contact_list_item_group_tag);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.contact_avatar);
			holder.tvContactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.tvContactPhone = (TextView) convertView
					.findViewById(R.id.contact_phone);
			holder.imgCall = (ImageView) convertView
					.findViewById(R.id.contact_call);
			holder.imgSms = (ImageView) convertView
					.findViewById(R.id.contact_sms);
			holder.imgChat = (ImageView) convertView
					.findViewById(R.id.contact_chat);

			convertView.setTag(holder);

		} else {
			holder = (ContactsHolder) convertView.getTag();
		}

		final Contact c = getItem(position);

		Character section = c.getSortLetter().charAt(0);// 分组的字母

		// The lookup is unboxed to int, so each contact's sort letter must be non-empty and its
		// first character must be a key in sectionMap. For example, if 'B' maps to 4, only row 4
		// shows the B header and the later B rows hide it.
		int sectionPosition = sectionMap.get(section);// 该分组在listItem中的位置

		if (position == sectionPosition) {
			holder.tvGroupTag.setText(section + "");
			holder.tvGroupTag.setVisibility(View.VISIBLE);
		} else {
			holder.tvGroupTag.setVisibility(View.GONE);
		}

		holder.tvContactName.setText(c.getContactName());

		holder.tvContactPhone.setText(c.getPhone());

		imageLoader
				.displayImage(c.getAvatarThumb(), holder.imgAvatar, options);

		holder.imgCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The adapter does not place the call itself; it hands the handler what 1 with the
				// contact as obj.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = c;
				mHandler.sendMessage(msg);

			}
		});

		holder.imgSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendSMSActivity.class);
				// NEW_TASK lets the start succeed even when mContext is not an Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("contact", c);
				mContext.startActivity(intent);
			}
		});

		holder.imgChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.gotoChatActivity(mActivity, c.getContactId(),
						c.getContactType(), c.getContactName(),c.getAvatarThumb(),0,0);
			}
		});

		// User type 1 gets call and SMS buttons and the phone line. Any other user type hides both
		// buttons and replaces the phone with the same type labels used in ContactSearchAdapter.
		if (userType == 1) {
			holder.imgSms.setVisibility(View.VISIBLE);
			holder.imgCall.setVisibility(View.VISIBLE);
		} else {
			holder.imgSms.setVisibility(View.GONE);
			holder.imgCall.setVisibility(View.GONE);
			
			int contactType = c.getContactType();
			switch (contactType) {
			case 1:
				holder.tvContactPhone.setText(c.getPhone());
				break;
			case 2:
				holder.tvContactPhone.setText("家长");
				break;
			case 3:
				holder.tvContactPhone.setText("学生");
				break;
			case 4:
				holder.tvContactPhone.setText("OA联系人");
				break;
			default:
				holder.tvContactPhone.setText("");
				break;
			}
		}

		return convertView;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * 返回该分组字母第一次出现的位置，没有则返回-1.
	 */
	@Override
	public int getPositionForSection(int section) {
		// The section index is used as a character code, so 66 looks up 'B'.
		Integer postion = sectionMap.get((char) section);
		return postion == null ? -1 : postion;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	static class ContactsHolder {
		TextView tvGroupTag;
		ImageView imgAvatar;
		TextView tvContactName;
		TextView tvContactPhone;
		ImageView imgCall;
		ImageView imgSms;
		ImageView imgChat;
	}

}
