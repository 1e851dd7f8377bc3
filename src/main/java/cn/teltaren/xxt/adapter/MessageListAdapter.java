/*
 * Binds conversation rows (name, last message, friendly time, unread badge, avatar) and drives a
 * per-row swipe panel with call and delete buttons. Callers mark a row with setPosLeftSlide or
 * setPosRightSlide. The next getView for that position animates the panel in or out and resets the
 * marker to -1, so the animation runs once. Every other row has its panel hidden and its date
 * shown, which clears state left on recycled views.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.MessageList;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MessageListAdapter extends WrapBaseAdapter<MessageList> {
	private Context mContext;
	private Role currentRole;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private onControlListener mControlListener;
	
	/**
	 * Position whose panel should slide open on its next bind; -1 means none.
	 */
	private int posLeftSlide=-1;
	/**
	 * Position whose panel should slide closed on its next bind; -1 means none.
	 */
	private int posRightSlide=-1;
	
	private ContactsDao contactsDao;

	public MessageListAdapter(Context context, Role currentRole) {
		this.mContext = context;
		this.currentRole = currentRole;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getAvatarDisplayImageOptions();
		contactsDao = new ContactsDao(context);

	}

	/**添加事件监听**/
	public void setOnControlListener(onControlListener mControlListener){
		// Must be set before a panel button is clicked, since the click handlers call it without a
		// null check.
		this.mControlListener = mControlListener;
	}
	
	public int getPosLeftSlide() {
		return posLeftSlide;
	}

	public void setPosLeftSlide(int posLeftSlide) {
		this.posLeftSlide = posLeftSlide;
	}
	
	public int getPosRightSlide() {
		return posRightSlide;
	}

	public void setPosRightSlide(int posRightSlide) {
		this.posRightSlide = posRightSlide;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessageListHolder holder;
		if (convertView == null) {
			holder = new MessageListHolder();
			convertView = inflater.inflate(R.layout.message_list_item,
					null);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.img_head);
			holder.msg_line = (ImageView) convertView
					.findViewById(R.id.msg_line);
			holder.tvCount = (TextView) convertView.findViewById(R.id.msg_count);
			holder.tvName = (TextView) convertView.findViewById(R.id.msg_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.msg_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.controlArea = (LinearLayout) convertView.findViewById(R.id.control_area);
			holder.tvCDT = (TextView) convertView.findViewById(R.id.cdt_call);
			holder.tvDel = (TextView) convertView.findViewById(R.id.cdt_del);
			
			convertView.setTag(holder);
		}else {
			holder = (MessageListHolder) convertView.getTag();
		}
		// Copied to finals so the click handlers created below capture this row's position and
		// item.
		final int pos = position;
		final MessageList msg = getItem(pos);
        holder.tvName.setText(msg.getContactName());
        holder.tvContent.setText(msg.getContent());
        /**时间*/
        String dateString = msg.getDateTime();
		dateString = StringUtil.friendly_time(dateString);
		holder.tvDate.setText(dateString);
		
		/**是否显示数量气泡**/
		int count = msg.getUnReadSum();
		// A zero count hides the badge and resets its text, so a recycled view shows no stale
		// number.
		if(count == 0 ){
			holder.tvCount.setVisibility(View.GONE);
			holder.tvCount.setText(String.valueOf(0));
		}else {
			holder.tvCount.setText(String.valueOf(count));
			holder.tvCount.setVisibility(View.VISIBLE);
		}
		
        /**头像**/
        String imgUrl = msg.getContactAvatarThumb();
		if (StringUtil.isEmpty(imgUrl)) {
			if(msg.getchatType()==3){
				imgUrl = "drawable://"+ R.drawable.common_default_class_head;
			}else{
				imgUrl = "drawable://"+R.drawable.common_default_person_head;
			}
		}
        imageLoader.displayImage(imgUrl, holder.imgHead, options);
        /**左滑点击项的更多按钮**/
        if(position == posLeftSlide){
        	// Looks up the contact by the row's contact id and type within the current role's
        	// user; the result may be null.
        	Contact c = contactsDao.queryById(msg.getContactId(), msg.getContactType(), currentRole.getUserId(), currentRole.getUserType());
        	// The panel opens only when it is hidden; if it is already visible, the marker stays
        	// set.
        	if(holder.controlArea.getVisibility() == View.GONE){
        		// The call button shows only for chat type 0: always when the role's ctdEnable is
        		// 0, otherwise only when the contact exists and has a non-empty dial number.
        		if(msg.getchatType()==0){
        			if(currentRole.getCtdEnable() == 0){
        				holder.tvCDT.setVisibility(View.VISIBLE);
        			}else{
        				String phoneNumber = c!=null?c.getDialReq():null;
        				if(TextUtils.isEmpty(phoneNumber)){
        					holder.tvCDT.setVisibility(View.GONE);
        				}else{
        					holder.tvCDT.setVisibility(View.VISIBLE);
        				}
        			}
        		}else{
        			holder.tvCDT.setVisibility(View.GONE);
        		}
        		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        		animation.setDuration(200);
        		/**添加删除事件监听**/
        		holder.tvCDT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mControlListener.onCTD(pos,msg);
					}
				});
        		holder.tvDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mControlListener.onDelete(pos);
					}
				});
        		
        		holder.controlArea.setAnimation(animation);
        		holder.controlArea.setVisibility(View.VISIBLE);
        		holder.tvDate.setVisibility(View.GONE);
        		// Cleared so later rebinds of this row don't replay the slide-in.
        		posLeftSlide=-1;
        	}
       /**右滑点击项的更多按钮**/
        }else if(position == posRightSlide){
        	// The panel closes only when it is visible, and the date comes back as the panel
        	// leaves.
        	if(holder.controlArea.getVisibility() == View.VISIBLE){
        		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        		animation.setDuration(200);
        		holder.controlArea.setAnimation(animation);
        		holder.controlArea.setVisibility(View.GONE);
        		holder.tvDate.setVisibility(View.VISIBLE);
        		posRightSlide=-1;
        	}
        }else{
        	// Default for rows that aren't animating; this also restores the call button, which
        	// the open path may have hidden.
        	holder.controlArea.setVisibility(View.GONE);
    		holder.tvCDT.setVisibility(View.VISIBLE);
    		holder.tvDel.setVisibility(View.VISIBLE);
    		holder.tvDate.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	static class MessageListHolder {
		public ImageView imgHead, msg_line;
		public TextView tvCount, tvName, tvDate, tvContent,tvCDT,tvDel;
		public LinearLayout controlArea;
		
	}
	
	/**接口回调**/
	public interface onControlListener{
		/**
		 * onCTD fires from the call button with the row position and item; onDelete fires from the
		 * delete button with the position only.
		 */
		void onCTD(int position,MessageList msg);
		void onDelete(int position);
	}
}
