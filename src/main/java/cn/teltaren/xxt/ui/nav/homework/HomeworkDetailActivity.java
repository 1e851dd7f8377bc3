/*
 * Shows one homework record taken from the Serializable intent extra "homework": content, a
 * subject heading, finish and publish dates reformatted for display, and an optional picture.
 * onCreate calls initView before initData because initData writes into the views initView finds. A
 * thumbnail address makes the picture visible, and tapping it opens the original image.
 */
package cn.teltaren.xxt.ui.nav.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;

public class HomeworkDetailActivity extends BaseActivity{
	
	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView image;
	private TextView tvWrokfinishTime;
	private TextView tvWrokPublishTime;
	private TextView tvWrokTitle;
	private TextView tvWrokContent;
	private HomeWork homeWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail_activity);
		initView();
		initData();
 	}

	private void initData() {
		tvTitle.setText("作业详情");
		homeWork = (HomeWork) getIntent().getSerializableExtra("homework");
		// Without the extra only the top title is set, and the other views keep their layout
		// defaults.
		if (homeWork!=null){
			tvWrokContent.setText(homeWork.getContent());
			// The heading is the subject name followed by a fixed suffix.
			tvWrokTitle.setText(homeWork.getSubject()+ "作业");
			// The finish date comes from getFinishDateTime ("yyyy年MM月dd日"), the publish date from
			// getDateTime ("yyyy-MM-dd HH:mm").
			String finishTime = "完成日期： "+DateUtil.dateToString(DateUtil.timeStrToDate(homeWork.getFinishDateTime()),"yyyy年MM月dd日");
			// Each date string is parsed into a Date, then formatted with its own pattern and
			// prefixed with a label.
			String pulishTime = "发布日期： "+DateUtil.dateToString(DateUtil.timeStrToDate(homeWork.getDateTime()),"yyyy-MM-dd HH:mm");
			tvWrokfinishTime.setText(finishTime);
			tvWrokPublishTime.setText(pulishTime);
			// An empty thumbnail address hides the picture and leaves it without a click listener.
			if(!TextUtils.isEmpty(homeWork.getThumb())){
				image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(homeWork.getThumb(), image, ImageUtil.getDisplayImageOptions());
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The original address is read from homeWork when the picture is tapped,
						// not when the listener is set.
						ImageUtil.showPicByUrl(aContext, homeWork.getOriginal());
					}
				});
			}else{
				image.setVisibility(View.GONE);
			}
			
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.homework_list_top_bar);
		tvWrokContent = (TextView) findViewById(R.id.homework_detail_tv_content);
		tvWrokTitle = (TextView) findViewById(R.id.homework_detail_tv_title);
		tvWrokPublishTime = (TextView) findViewById(R.id.homework_detail_tv_publish_time);
		tvWrokfinishTime = (TextView) findViewById(R.id.homework_detail_tv_finish_time);
		image  = (ImageView) findViewById(R.id.homework_detail_image_icon);
		ivBack = (ImageView) findViewById(R.id.homework_list_btn_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
