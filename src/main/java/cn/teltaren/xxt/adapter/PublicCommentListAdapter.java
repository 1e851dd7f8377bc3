/*
 * Lists public comments as rows of author name, creation time and text. getView inflates
 * public_commentlist_item only when the ListView hands back no row and caches the three text views
 * in a ViewHolder tag. On every call it copies the three fields of the PublicComment at that
 * position into those views.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.PublicComment;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PublicCommentListAdapter extends WrapBaseAdapter<PublicComment> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;

	public PublicCommentListAdapter(Context context, Activity ac) {
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_commentlist_item,
					null);
			viewHolder = new ViewHolder();

			viewHolder.comment_username = (TextView) convertView
					.findViewById(R.id.comment_username);
			viewHolder.comment_createtime = (TextView) convertView
					.findViewById(R.id.comment_createtime);
			viewHolder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is overwritten on each bind, so a reused row never keeps the previous
		// comment's text. getItem must return a non-null comment here.
		final PublicComment object = getItem(position);

		viewHolder.comment_username.setText(object.getname());
		viewHolder.comment_createtime.setText(object.getcreateTime());
		viewHolder.comment_content.setText(object.getcontent());


		return convertView;
	}

	/**
	 * Holds the three text views found once per inflated row, so later binds skip findViewById.
	 */
	public final class ViewHolder {
		TextView comment_username;
		TextView comment_createtime;
		TextView comment_content;


	}

}
