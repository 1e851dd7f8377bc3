/*
 * Lists every student's score for one exam subject on teacher accounts. onCreate reads the exam
 * extras, then creates the list adapter with examName. getStudentScore then fetches the scores on
 * an AsyncTask. A local Handler receives the parsed response and appends its items to the adapter,
 * then signals mHandler, which refreshes the list or shows the empty image. Both handlers run on
 * the UI thread.
 */
package cn.teltaren.xxt.ui.nav.exam;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ExamTeatherDetailAdapter;
import cn.teltaren.xxt.db.bean.ExamDetail;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ExamApi;
import cn.teltaren.xxt.net.response.ExamTeatherResponse;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.List;

/***
 * 老师端考试详情页
 * 
 * 
 */
public class ExamTeatherDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These keys are also used by ExamListActivity when it opens either detail screen.
	 */
	public static final String EXAMID = "examId";
	public static final String SUBJECTID = "subjectId";
	public static final String EXAMNAME = "examName";

	private Bundle bundle;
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

	/** <formula>学生成绩列表适配器</formula> */
	private ExamTeatherDetailAdapter adapter;
	private ListView listview;

	/** <formula>获取数据结束转换页面</formula> */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (1 == msg.what) {
				adapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				refresh_loading_layout.setVisibility(View.GONE);
				data_load_empty.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_teather_detail_activity);
		// initClass must run first because initView passes examName to the adapter and
		// getStudentScore sends examId and subjectId.
		initClass();
		initView();
		getStudentScore();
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

		adapter = new ExamTeatherDetailAdapter(aContext, this);
		adapter.setSubjectName(examName);
		listview = (ListView) findViewById(R.id.listview);
		// ColorDrawable(0) is fully transparent, so tapped rows show no highlight.
		listview.setSelector(new ColorDrawable(0));
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);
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
	 * <formula>老师获取学生考试学生成绩总列表</formula>
	 */
	private void getStudentScore() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 成功
				if (msg.what == 1) {
					ExamTeatherResponse response = (ExamTeatherResponse) msg.obj;
					List<ExamDetail> newlist = response.getItems();
					// An empty item list is reported with what 2, the same as a failure, so the
					// empty image appears instead of a blank list.
					if (newlist.size() != 0) {
						adapter.appendToList(newlist);
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
				// 失败
				else if (msg.what == -1) {
					// The empty state is queued before the toast; both happen on the UI thread.
					mHandler.sendEmptyMessage(2);
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};
		new AsyncTask() {
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					// The arguments 1 and 100 are fixed, and this runs once per onCreate, so only
					// the items from this single request are ever listed.
					String json = ExamApi.getExamByTeatherRequest(aContext, 1,
							100, examId, subjectId);
					ExamTeatherResponse response = HttpManager.jsonParse(json,
							ExamTeatherResponse.class);
					msg.what = 1;
					msg.obj = response;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e instanceof AppException ? e : AppException.runException(e);
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Left empty, so tapping a row does nothing even though the listener is registered.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
