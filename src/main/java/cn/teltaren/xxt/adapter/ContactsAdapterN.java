/*
 * Binds the contact rows of a grouped, expandable contact list and turns taps on each row into
 * actions. getChildView inflates or recycles a row and fills name, phone and avatar from a
 * Contact. It wires four tap targets: call posts a message to the Handler passed in, SMS opens
 * SendSMSActivity, chat opens a chat screen only if the current role allows it, and the
 * first-place label reorders childList and reports through onFirstListener. Which buttons show
 * depends on userType, the contact's type and the role read once in the constructor.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.SendSMSActivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @category xxt 通讯录ExpandableListView 适配器
 */
public class ContactsAdapterN extends ContactBaseExpandableListAdapter {

	private Activity mActivity;
	private Context mContext;
	private Handler mHandler;

	private int userType;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Current role, read once in the constructor; its role code and ctdEnable decide the chat tap
	 * and the call button on each row.
	 */
	private Role role;
	/**
	 * Receives the moved contact and the previous first contact's index after a move to the top of
	 * a group; set it before any first-place tap can happen.
	 */
	private onFirstListener mOnFirstListener;

	public ContactsAdapterN(Context context, Activity ac, int userType,
			Handler handler, ExpandableListView listview) {
		super(context, listview);
		this.mActivity = ac;
		this.mContext = context;
		this.userType = userType;
		mHandler = handler;
		options = ImageUtil.getAvatarDisplayImageOptions();
		AppContext appContext = (AppContext) mActivity.getApplication();
		role = appContext.getCurrentRole();

	}

	public void setOnFirstListener(onFirstListener mOnFirstListener) {
		this.mOnFirstListener = mOnFirstListener;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ContactsHolder holder;
		final int gp = groupPosition;
		final int cp = childPosition;
		// Child views are looked up only for a new row; recycled rows reuse the holder stored in
		// the tag, so visibilities below are set again on each bind rather than kept from an
		// earlier contact.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_item, null);
			holder = new ContactsHolder();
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
			holder.tvFirst = (TextView) convertView
					.findViewById(R.id.contact_first);
			convertView.setTag(holder);
		} else {
			holder = (ContactsHolder) convertView.getTag();
		}
		try {
			// Only Contact children are filled in and wired; any other BaseBean child returns the
			// row as it is.
			BaseBean bean = (BaseBean) getChild(groupPosition, childPosition);
			if (bean instanceof Contact) {
				final Contact c = (Contact) bean;
				holder.tvContactName.setText(c.getContactName());
				holder.tvContactPhone.setText(c.getPhone());

				imageLoader.displayImage(c.getAvatarThumb(), holder.imgAvatar,
						options);
				// The call tap does not dial here: it posts what 1 with the contact as obj to the
				// Handler given to the constructor, which decides what happens.
				holder.imgCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = c;
						mHandler.sendMessage(msg);
					}
				});
				holder.imgSms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SendSMSActivity.class);
						// NEW_TASK is set because mContext is a plain Context, and Android
						// requires this flag when an activity is started from a context that is
						// not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("contact", c);
						mContext.startActivity(intent);
					}
				});
				holder.imgChat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Chat opens only when the role code is non-empty and contains
						// TongXunLuV2; otherwise a permission hint toast is shown.
						if(!TextUtils.isEmpty(role.getRoleCode())&&role.getRoleCode().contains("TongXunLuV2")){
							IntentUtil.gotoChatActivity(mActivity,
								c.getContactId(),
								c.getContactType(),
								c.getContactName(),
								c.getAvatarThumb(),
								0,0);
							System.out.println("------"+c.getDialReq());
						}else{
							UIUtil.showToast(mContext, mContext.getString(R.string.role_permission_hint_txt));
						}
					}
				});
				holder.tvFirst.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 将该联系人移到分组首位
						if (cp > 0) {
							// The current first contact is saved before the list changes, because
							// its index seeds the new first's index. Example: tapping the row at
							// cp 3 in a group whose first contact has index 5 moves that row to
							// slot 0, gives it index 6 and calls the listener with that contact
							// and 5.
							Contact cContact = (Contact) childList.get(gp).get(0);
							// Removing at cp before inserting at 0 matters: inserting first would
							// shift the tapped contact to cp+1, and the remove would take the
							// wrong one.
							childList.get(gp).remove(cp);
							((List<BaseBean>) childList.get(gp)).add(0, c);
							((Contact) childList.get(gp).get(0))
									.setIndex(cContact.getIndex() + 1);
							// Redraw so the moved contact shows at the top, then report to the
							// listener.
							notifyDataSetChanged();
							mOnFirstListener.onClick(c, cContact.getIndex());
						}

					}
				});
				// userType 1 shows the SMS and call buttons and keeps the phone number; any other
				// value hides SMS and the first-place label and replaces the phone text with a
				// label for the contact type.
				if (userType == 1) {
					holder.imgSms.setVisibility(View.VISIBLE);
					holder.imgCall.setVisibility(View.VISIBLE);
				} else {
					// 显示关系类型
					// 隐藏短信
					holder.imgSms.setVisibility(View.GONE);
					holder.imgCall.setVisibility(View.VISIBLE);
					holder.imgChat.setVisibility(View.VISIBLE);
					holder.tvFirst.setVisibility(View.GONE);
					int contactType = c.getContactType();
					switch (contactType) {
					case 1:
						holder.tvContactPhone
								.setText("教师");
						// 过滤掉老师的聊天图标
						holder.imgChat.setVisibility(View.INVISIBLE);
						break;
					case 2:
						holder.tvContactPhone
								.setText("家长");
						break;
					case 3:
						holder.tvContactPhone
								.setText("学生");
						break;
					case 4:
						holder.tvContactPhone.setText("OA联系人");
						break;
					// Type 9 rows show only the first-place label, with no call, SMS or chat
					// button and an empty second line.
					case 9:
						holder.imgSms.setVisibility(View.GONE);
						holder.imgCall.setVisibility(View.INVISIBLE);
						holder.imgChat.setVisibility(View.INVISIBLE);
						holder.tvFirst.setVisibility(View.VISIBLE);
						holder.tvContactPhone.setText("");
						break;
					default:
						holder.tvContactPhone.setText("");
						break;
					}
				}
				// 通信服务已启用且有群聊拨号权限时，无拨号信息的联系人隐藏拨打电话按钮
				if (role.getCtdEnable() != 0 && !TextUtils.isEmpty(role.getRoleCode())
						&& role.getRoleCode().contains("QunLiaoCtdV2")) {
					// A null or empty dial string hides the call button, even if the type branch
					// above showed it.
					if (c.getDialReq() == null
							|| c.getDialReq().equals("")) {
						holder.imgCall.setVisibility(View.INVISIBLE);
					}
				} else {
					// Without that service and permission, the call button follows the contact
					// type alone and overrides the earlier setting: hidden for type 9, shown for
					// every other type.
					if(c.getContactType() == 9){
						holder.imgCall.setVisibility(View.INVISIBLE);
					}else{
						holder.imgCall.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return convertView;
	}

	/**
	 * Child views of one contact row, kept in the row's tag so a recycled row skips findViewById.
	 */
	private static class ContactsHolder {
		ImageView imgAvatar;
		TextView tvContactName;
		TextView tvContactPhone;
		ImageView imgCall;
		ImageView imgSms;
		ImageView imgChat;
		TextView tvFirst;
	}

	/**
	 * Callback for the first-place tap; index is the index the previous first contact had before
	 * the move.
	 */
	public interface onFirstListener {
		public void onClick(Contact contact, int index);
	}
}
