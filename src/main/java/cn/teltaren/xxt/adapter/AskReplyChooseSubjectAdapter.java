/*
 * Lists Subject entries as rows with a name and an icon loaded from a URL through the inherited
 * imageLoader, with backgrounds alternating by position. Child views are looked up once per
 * inflated row and reused through a Holder kept in the view tag. The display options are built
 * once and shared by every icon request.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AskReplyChooseSubjectAdapter extends WrapBaseAdapter<Subject> {

	private LayoutInflater inflater;

	private Context mContext;

	private DisplayImageOptions options;

	public AskReplyChooseSubjectAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Built once in the constructor and passed to every icon request in getView, so rows do
		// not rebuild their options.
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.ask_reply_choose_subject_item, null);

			holder.ask_reply_choose_subject_normal_layout = (LinearLayout) convertView.findViewById(R.id.ask_reply_choose_subject_normal_layout);
			holder.ask_reply_choose_subject_name = (TextView) convertView.findViewById(R.id.ask_reply_choose_subject_name);
			holder.ask_reply_choose_subject_ico = (ImageView) convertView.findViewById(R.id.ask_reply_choose_subject_ico);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Position 0 uses the colour named odd and position 1 the one named even. It is set on
		// each bind because recycled rows move between positions.
		if (position % 2 == 0) {
			holder.ask_reply_choose_subject_normal_layout.setBackgroundResource(R.color.item_ask_reply_choose_subject_bg_odd);
		} else {
			holder.ask_reply_choose_subject_normal_layout.setBackgroundResource(R.color.item_ask_reply_choose_subject_bg_even);
		}
		Subject item = getItem(position);
		holder.ask_reply_choose_subject_name.setText(item.getName());
		// The icon is requested on every bind, so a recycled row shows this subject's icon and not
		// the one it showed before.
		imageLoader.displayImage(item.getIconUrl(), holder.ask_reply_choose_subject_ico, options);
		return convertView;
	}

	/**
	 * Holds the three child views of a row, found once at inflation and reused through the view
	 * tag.
	 */
	public final static class Holder {
		public LinearLayout ask_reply_choose_subject_normal_layout;
		public ImageView ask_reply_choose_subject_ico;
		public TextView ask_reply_choose_subject_name;
	}

	/**
	 * Every position returns id 0; rows can only be identified by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

}
