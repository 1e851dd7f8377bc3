/*
 * Loads the user's classes through TeacherHelper and lists them; tapping one adds its id to the
 * extras this screen was started with and opens ExamListActivity. Results reach mHandler: message
 * 1 refreshes the list and hides the loading view, and message 2 hides it and shows the empty
 * image.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.SelectClassAdapter;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.ui.nav.exam.ExamListActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.List;

/**选择班级和科目和考试进考场
 */
public class SelectClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView btn_back;
	private TextView title;
	private Bundle bundle;
	private View refresh_loading_layout;
	
	private ListView listview;
	private SelectClassAdapter adapter;
	
	private ImageView data_load_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_class_activity);
		initClass();
		initView();
		loadClassList();
	}

	private void initClass(){
		// Null when the screen was started without extras; onItemClick writes into this same
		// bundle.
		bundle = getIntent().getExtras();
	}
	private void initView(){
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		adapter = new SelectClassAdapter(aContext, this);
		listview = (ListView) findViewById(R.id.listview);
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
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row's position in the adapter list; the same bundle is reused, so
		// each tap overwrites classId before starting the next screen.
		bundle.putInt("classId", adapter.getList().get(arg2).getId());
		IntentUtil.startActivity(aContext, ExamListActivity.class, bundle);
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				adapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			}else if(msg.what ==2){
				refresh_loading_layout.setVisibility(View.GONE);
				data_load_empty.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 获取班级列表
	 */
	public void loadClassList() {
		// userId and userType are inherited from BaseActivity.
		TeacherHelper.getClassList(aContext, userId, userType, new TeacherHelper.AjaxHttpRequestListener<ClassItem>() {
			@Override
			public void requestSuccess(List<ClassItem> list) {
			
				// An empty result sends message 2 so the empty image replaces the loading view.
				if (list.size() != 0) {
					adapter.appendToList(list);
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			};

			@Override
			public void requestFailed(String errorMessage) {
				// Failure shows a toast only.
				UIUtil.showToast(aContext, "班级列表加载失败");
			}
		});
	}
}
