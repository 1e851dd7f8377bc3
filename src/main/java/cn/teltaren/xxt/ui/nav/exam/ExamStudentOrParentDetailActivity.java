/*
 * Shows one student's result for a single exam subject on student and parent accounts. initClass
 * reads examId, subjectId and examName from the extras, initView binds the views, and getScore
 * then fetches and parses the result on an AsyncTask. The background step posts the result to a
 * Handler, which fills the text views on the UI thread. The parsed response is kept in a field so
 * the chat button can use the teacher's id, name and avatar, which means that button does nothing
 * until the load succeeds.
 */
package cn.teltaren.xxt.ui.nav.exam;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ExamApi;
import cn.teltaren.xxt.net.response.ExamStudentOrParentResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;

/***
 * 学生（家长）考试详情页面
 * 
 * 
 */
public class ExamStudentOrParentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These key strings match those in ExamTeatherDetailActivity, whose constants ExamListActivity
	 * uses when it opens this screen, so the two sets must stay equal.
	 */
	public static final String EXAMID = "examId";
	public static final String SUBJECTID = "subjectId";
	public static final String EXAMNAME = "examName";

	private Bundle bundle;
	/**
	 * examId and subjectId stay 0 when the extra is missing, and the request is then sent with 0.
	 */
	private int examId;
	private int subjectId;
	private String examName;

	/** <formula>返回btn</formula> */
	private ImageView btn_back;
	/** <formula>标题</formula> */
	private TextView title;
	/** <formula>无数据或加载失败</formula> */
	private ImageView data_load_empty;
	/** <formula>加载loading</formula> */
	private View refresh_loading_layout;

	/** <formula>我的考试详情布局</formula> */
	private LinearLayout exam_layout;

	/** <formula>与老师聊天按钮</formula> */
	private ImageView chat;
	/** <formula>考试名称</formula> */
	private TextView exam_name;
	/** <formula>学生姓名</formula> */
	private TextView student_name;
	/** <formula>学生分数</formula> */
	private TextView student_score;
	/** <formula>平均分</formula> */
	private TextView student_average;
	/** <formula>班级排名</formula> */
	private TextView student_class_rank;
	/** <formula>年级排名</formula> */
	private TextView student_grade_rank;
	/** <formula>老师名字</formula> */
	private TextView teacherName;

	/** <formula>数据返回类</formula> */
	ExamStudentOrParentResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_student_or_parent_detail_activity);
		// initClass must run before getScore because the request uses examId and subjectId and the
		// handler shows examName.
		initClass();
		initView();
		getScore();
	}

	/**
	 * <formula>初始化需要使用的类</formula>
	 */
	private void initClass() {
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXAMID)) {
			examId = bundle.getInt(EXAMID);
		}
		if (bundle != null && bundle.containsKey(SUBJECTID)) {
			subjectId = bundle.getInt(SUBJECTID);
		}
		if (bundle != null && bundle.containsKey(EXAMNAME)) {
			examName = bundle.getString(EXAMNAME);
		}
	}

	/**
	 * <formula>初始化组件</formula>
	 */
	private void initView() {
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		exam_layout = (LinearLayout) findViewById(R.id.exam_layout);
		exam_name = (TextView) findViewById(R.id.exam_name);
		student_name = (TextView) findViewById(R.id.student_name);
		student_score = (TextView) findViewById(R.id.student_score);
		student_average = (TextView) findViewById(R.id.student_average);
		student_class_rank = (TextView) findViewById(R.id.student_class_rank);
		student_grade_rank = (TextView) findViewById(R.id.student_grade_rank);
		teacherName = (TextView) findViewById(R.id.teacherName);
		chat = (ImageView) findViewById(R.id.chat);
		chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// response is set only by the success branch of the handler, so a tap before the
				// data arrives is ignored. The teacher id arrives as a string and is parsed to int
				// for the chat screen.
				if (response != null) {
					IntentUtil.gotoChatActivity(aContext,
							Integer.parseInt(response.getteacherId()), 1,
							response.getteacherName(),
							response.getteacherAvatar(), 0, 0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * <formula>家长或学生获取考试详情信息</formula>
	 */
	private void getScore() {
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views. what 1 carries the parsed response and what -1 carries the AppException.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 成功
				if (msg.what == 1) {
					response = (ExamStudentOrParentResponse) msg.obj;
					// On success the loading layout is swapped for the detail layout before the
					// fields are filled.
					refresh_loading_layout.setVisibility(View.GONE);
					exam_layout.setVisibility(View.VISIBLE);
					exam_name.setText(examName);
					student_name.setText(response.getname());
					student_score.setText(response.getscore());
					student_average.setText(response.getaverage());
					student_class_rank.setText(response.getclassOrder());
					student_grade_rank.setText(response.getgradeOrder());
					teacherName.setText(response.getteacherName());
				}
				// 失败
				else if (msg.what == -1) {
					// On failure the error is shown as a toast and the empty image is made
					// visible.
					AppException.makeToast(aContext, (AppException) msg.obj);
					data_load_empty.setVisibility(View.VISIBLE);
				}
			}
		};
		new AsyncTask() {
			protected Object doInBackground(Object... params) {
				// Because the message is obtained from the handler it is already targeted at it.
				// The finally block sends exactly one message whether parsing succeeds or an
				// AppException is thrown.
				Message msg = handler.obtainMessage();
				try {
					String json = ExamApi.getExamByStudentORParentRequest(
							aContext, examId, subjectId);
					// This local response shadows the field; the field is assigned only on the UI
					// thread in handleMessage.
					ExamStudentOrParentResponse response = HttpManager
							.jsonParse(json, ExamStudentOrParentResponse.class);
					msg.what = 1;
					msg.obj = response;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}
}
