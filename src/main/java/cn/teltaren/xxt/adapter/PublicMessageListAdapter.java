/*
 * Renders a message stream in which article groups and chat-style replies share one ListView.
 * appendToListAll merges new items, sorts them by creation time with MessageComparator, and calls
 * filterTime to record in map which reply positions show a time label. getItemViewType picks one
 * of three layouts. getView binds either an article group (a headline card plus extra rows from
 * getItemView) or a reply bubble, and every article tap goes through openArticle.
 */
package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.PublicMessageCommon;
import cn.teltaren.xxt.db.bean.PublicMessageList;
import cn.teltaren.xxt.db.bean.PublicMessageListItem;
import cn.teltaren.xxt.db.bean.PublicMessageReply;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.message.PublicVotesActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PublicMessageListAdapter extends WrapBaseAdapter<PublicMessageCommon> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;
	/**
	 * isFlag, first and isFirst are scratch state for filterTime. isFlag means the next reply
	 * records a time label, first is the time later replies are measured from, and isFirst says
	 * whether the label belongs to the current reply or the one before it.
	 */
	private boolean isFlag = false;
	private long first = 0;
	private boolean isFirst = true;
	private static final int VIEW_TYPE_LIST = 0;
	
	//map用来存显示日期的item的position
	private HashMap<Integer,PublicMessageReply> map;
	
	@SuppressLint("UseSparseArrays")
	public PublicMessageListAdapter(Context context,Activity ac){
		this.mContext = context;
		this.mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
		map = new HashMap<Integer,PublicMessageReply>();
	}
	

	/** 追加数据后按时间排序 */
	@Override
	public void appendToList(List<PublicMessageCommon> list) {
		// Sorting after the base append keeps rows in creation order. map is not rebuilt here, so
		// time labels still follow the positions computed by the last filterTime call.
		super.appendToList(list);
		Collections.sort(this.getList(),new MessageComparator());
	}
	
	/** 追加数据，排序后计算需要显示时间的item */
	public void appendToListAll(List<? extends PublicMessageCommon> list) {
		if (null != list) {
			getList().addAll(list);
			// 进行排序
			Collections.sort(this.getList(), new MessageComparator());
			// 相隔5分钟以上的回复才显示时间
			filterTime();
		}
	}
	
	/**
	 * Walks the sorted list once. A non-reply item arms the flag, so the next reply labels itself
	 * and restarts the window from its own time. Otherwise, a reply more than 5*60*1000 after
	 * first arms the flag, and its label is stored when the following reply is reached. Example:
	 * [group, R1 10:00, R2 10:02, R3 10:10, R4 10:11] stores R1 at 1 and R3 at 3, and the window
	 * restarts at 10:11.
	 */
	private void  filterTime(){
		// first is not reset here, so a reply that comes before any group is measured against the
		// value left by the previous pass, which is 0 on the first pass.
		map.clear();
		isFlag = false;
		isFirst = true;
		for(int i=0;i<this.getList().size();i++){
			if(this.getList().get(i) instanceof PublicMessageReply){
				PublicMessageReply object = (PublicMessageReply) this.getList().get(i);
				if(isFlag){
					first = DateUtil.geLongTime(object.getcreateDt());
					int position;
					if(isFirst){
						position = i;
					}else{
						position = i - 1;
					}
					PublicMessageReply shownObject = (PublicMessageReply) this.getList().get(position);
					isFlag = false;
					map.put(position, shownObject);
				}else{
					long second = DateUtil.geLongTime(object.getcreateDt());
					if(second - first > 5 * 60 * 1000){
						isFlag = true;
						isFirst = false;
					}
				}
			}else{
				isFirst = true;
				isFlag = true;
			}
		}
	}
	
	class MessageComparator implements Comparator<PublicMessageCommon> {
		@Override
		public int compare(PublicMessageCommon lhs, PublicMessageCommon rhs) {
			return lhs.getcreateDt().compareTo(rhs.getcreateDt());
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to lie in 0..2. Groups use 0 and replies
		// use their reply type, which the cases in getView expect to be 1 or 2.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemType = -1;
		PublicMessageCommon commonItem = this.getItem(position);
		if (commonItem instanceof PublicMessageList) {
			itemType = VIEW_TYPE_LIST;
		} else if (commonItem instanceof PublicMessageReply){
			PublicMessageReply object = (PublicMessageReply)commonItem;
			itemType = object.getReplyType();
		}
		return itemType;
	}
	
	/** 显示组图布局 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PublicMessageList object;
		PublicMessageListHolder holder;
		int type = getItemViewType(position);
		// ListView reuses a row only for the same view type, so a holder taken from the tag
		// already has that layout's fields. Groups fill layout, title, summary, image and
		// bottomlayout, replies fill ivAvatar and tvContent, and both fill time.
		if (convertView == null) {
			
			holder = new PublicMessageListHolder();
			switch (type) {
			case VIEW_TYPE_LIST:
				convertView = inflater.inflate(R.layout.publicmessgae_list_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.publicmessage_list_item_layout);
				holder.time = (TextView) convertView.findViewById(R.id.publicmessage_date_time);
				holder.title = (TextView) convertView.findViewById(R.id.publicmessage_list_item_title);
				holder.summary = (TextView) convertView.findViewById(R.id.publicmessage_list_item_summary);
				holder.image = (ImageView) convertView.findViewById(R.id.publicmessage_list_item_image);
				holder.bottomlayout = (LinearLayout) convertView.findViewById(R.id.publicmessage_bottomlayout);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.public_message_my_reply_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.public_message_my_reply_tv_time);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.public_message_iv_avatar);
				holder.tvContent = (TextView) convertView.findViewById(R.id.public_message_my_reply_tv_content);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.public_message_service_reply_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.public_message_service_reply_tv_time);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.public_message_iv_avatar);
				holder.tvContent = (TextView) convertView.findViewById(R.id.public_message_service_reply_tv_content);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (PublicMessageListHolder) convertView.getTag();
		}

		PublicMessageCommon item = this.getItem(position);
		if(type == VIEW_TYPE_LIST){
			object = (PublicMessageList)item;
			holder.time.setText(object.getcreateDt());
			// The group's first article forms the headline card, and its summary is rendered as
			// HTML in black followed by a blue link label.
			holder.title.setText(object.getItems().get(0).gettitle());
			String summarytext = "<font  color=\"#000000\">"+object.getItems().get(0).getsummary()+"</font>"+"<font  color=\"#119bdf\">[查看详情]</font>";
			holder.summary.setText(Html.fromHtml(summarytext));
			imageLoader.displayImage(object.getItems().get(0).getImgUrl(),
					holder.image, options);
			//判断如果只有一个item，那么这个item背景为整个圆角，如果有多个item，那么最上面一个单独处理
			if(object.getItems().size() == 1){
				holder.layout.setBackgroundResource(R.drawable.translucent_selector);
			}else{
				holder.layout.setBackgroundResource(R.drawable.translucent_top_selector);
			}
			
			//点击事件
			holder.layout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					openArticle(object.getItems().get(0));
				}
			});
			
			// Rows left from the group this view showed before are removed first, so a group of 3
			// articles ends with exactly two extra rows.
			holder.bottomlayout.removeAllViews();
			for(int i = 1;i < object.getItems().size();i++){
				holder.bottomlayout.addView(getItemView(object.getItems().get(i),i,object.getItems().size()));
			}
			return convertView;
		}else{
			PublicMessageReply object1 = (PublicMessageReply)getItem(position);
			// Only positions recorded in map by filterTime show the time label, and every other
			// reply hides it.
			PublicMessageReply shownObject = map.get(position);
			if(shownObject!=null){
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(shownObject.getcreateDt());
			}else{
				holder.time.setVisibility(View.GONE);				
			}
			holder.tvContent.setText(object1.getContent());
			imageLoader.displayImage(object1.getAvatar(),
					holder.ivAvatar, ImageUtil.getAvatarDisplayImageOptions());
			//此处完成文字聊天内容的填充
			if(object1.getReplyType() == PublicMessageReply.MY_REPLY_TYPE){
				holder.time.setText(object1.getcreateDt());
			}else if(type == 2){
				holder.time.setText(object1.getcreateDt());
			}
		}
		
		return convertView;
	}
	
	/**
	 * Builds one extra article row under a group's headline. position is the article's index in
	 * the group and size is the article count, so index size-1 gets the bottom-rounded background
	 * and the others the middle one; with 3 articles, index 1 is middle and index 2 is bottom.
	 */
	private View getItemView(final PublicMessageListItem object,int position,int size){
		View layout = inflater.inflate(R.layout.publicmessgae_list_item_item, null);
		LinearLayout mlayout = (LinearLayout) layout.findViewById(R.id.publicmessage_list_item_item_layout);
		TextView title = (TextView) layout.findViewById(R.id.publicmessage_list_item_item_title);
		TextView summary = (TextView) layout.findViewById(R.id.publicmessage_list_item_item_summary);
		ImageView image = (ImageView) layout.findViewById(R.id.publicmessage_list_item_item_image);
		title.setText(object.gettitle());
		String summarytext = "<font  color=\"#000000\">"+object.getsummary()+"</font>";
		summary.setText(Html.fromHtml(summarytext));
		imageLoader.displayImage(object.getImgUrl(),
				image, options);
		if(position == size - 1){
			layout.setBackgroundResource(R.drawable.translucent_bottom_selector);
		}else{
			layout.setBackgroundResource(R.drawable.translucent_middle_selector);
		}
		
		layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openArticle(object);
			}
		});
		
		return layout;
	}

	/**
	 * An article whose page is a vote (the vote path PublicVotesActivity posts to) opens the vote
	 * screen; any other opens the browser.
	 */
	private void openArticle(PublicMessageListItem item) {
		if (item.getUrl() != null && item.getUrl().contains("/mobile/admin/vote/")) {
			Bundle bundle = new Bundle();
			bundle.putString("url", item.getUrl());
			bundle.putString("title", item.gettitle());
			IntentUtil.startActivity(mActivity != null ? mActivity : mContext, PublicVotesActivity.class, bundle);
		} else {
			IntentUtil.gotoBrowserActivity(mContext,mActivity,item.getUrl(),item.getMsgId(),item.gettitle());
		}
	}

	static class PublicMessageListHolder {
		LinearLayout layout;
		TextView time;
		TextView title;
		TextView summary;
		ImageView image;
		LinearLayout bottomlayout;
		ImageView ivAvatar;
		TextView tvContent;
	}

}
