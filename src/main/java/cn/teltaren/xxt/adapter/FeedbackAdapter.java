/*
 * Lists feedback entries, each with its text, its time, the reply and the reply time. getView
 * inflates feedback_list_item once for each new row view and keeps the four text views in a Holder
 * in the tag. It refills them from the FeedbackItem at each position.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.FeedbackItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.StringUtil;

/**
 * @category xxt 意见反馈列表适配器
 */
public class FeedbackAdapter extends WrapBaseAdapter<FeedbackItem> {

	private LayoutInflater inflater;
	private Context mContext;

    public FeedbackAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Every position reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.feedback_list_item, null);
			holder.feedback_list_content = (TextView) convertView.findViewById(R.id.feedback_list_content);
			holder.feedback_list_datetime = (TextView) convertView.findViewById(R.id.feedback_list_datetime);
			holder.feedback_list_answer = (TextView) convertView.findViewById(R.id.feedback_list_answer);
			holder.feedback_list_answerTime = (TextView) convertView.findViewById(R.id.feedback_list_answerTime);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		FeedbackItem item = getItem(position);
		holder.feedback_list_content.setText(item.getContent());
		holder.feedback_list_datetime.setText(item.getDateTime());
        // An answer that StringUtil.isEmpty reports as empty shows the placeholder 未有回复 (no reply
        // yet) instead of a blank line; the reply time is set as given.
        holder.feedback_list_answer.setText(StringUtil.isEmpty(item.getAnswer())?"未有回复":item.getAnswer());
        holder.feedback_list_answerTime.setText(item.getAnswerTime());

		return convertView;
	}
    /**
     * Text views of one feedback row, kept in the row's tag so a recycled row skips findViewById.
     */
    public static final class Holder {
        public TextView feedback_list_content;
        public TextView feedback_list_datetime;
        public TextView feedback_list_answer;
        public TextView feedback_list_answerTime;

    }
}
