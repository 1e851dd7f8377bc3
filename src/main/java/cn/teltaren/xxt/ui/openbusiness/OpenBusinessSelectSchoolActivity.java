/*
 * Searches the chosen area's schools by name as the user types and passes the chosen school to the
 * class screen. Nothing loads in onCreate. Each text change calls loadData with the whole field
 * text, which shows the loading layout, builds a new Handler and AsyncTask, and posts one Message
 * back to the main thread when the request ends. Results replace the list unsorted.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.OpenBusinessAdapter;
import cn.teltaren.xxt.db.bean.OpenBussinessItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.OpenBusinessSelectResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校选择列表项
 */
public class OpenBusinessSelectSchoolActivity extends Activity {
	private ImageView backBtn;
	private ListView listView;
	private OpenBusinessAdapter adapter;
	private AsyncTask asyncTask;
	private OpenBusinessSelectResponse response;
	private String student;
	/**
	 * Type 3 selects schools for command 10017, sent with the typed name, the area's areaAbb and
	 * replyId -1.
	 */
	private static int TYPE = 3;
	private String areaAbb;
	private EditText schoolEdit;
	private String schoolStr;
	private TextView hint;
	private LinearLayout refresh_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_select_school_activity);
		areaAbb = this.getIntent().getStringExtra("areaAbb");
		student = this.getIntent().getStringExtra("student");
		// Holds the city name from the previous screen. It is shown in the hint and put before the
		// school name on click.
		schoolStr = this.getIntent().getStringExtra("schoolStr");
		initView();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.open_business_select_school_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenBusinessSelectSchoolActivity.this.finish();
			}
		});

		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		hint = (TextView) findViewById(R.id.open_business_input_school_hint);
		hint.setText("当前选择城市：" + schoolStr);
		schoolEdit = (EditText) findViewById(R.id.open_business_input_school_edittext);
		// 每次输入变化都按输入的名称重新查询学校
		schoolEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole field, so clearing it sends an empty name. Each edit starts its
				// own request.
				loadData(schoolEdit.getText().toString());
			}
		});
		listView = (ListView) findViewById(R.id.open_business_select_school_list);
		adapter = new OpenBusinessAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("student", student);
				intent.putExtra("areaAbb", areaAbb);
				intent.putExtra("schoolId", ((OpenBussinessItem) adapter.getItem(position)).getId());
				String schoolStr2 = schoolStr
						+ ((OpenBussinessItem) adapter.getItem(position)).getName();
				intent.putExtra("schoolStr", schoolStr2);
				intent.setClass(OpenBusinessSelectSchoolActivity.this,
						OpenBusinessSelectClassActivity.class);
				OpenBusinessSelectSchoolActivity.this.startActivity(intent);
			}
		});
	}
	private void loadData(final String name) {
		// Shown at the start of every search and hidden by that search's handler when its reply
		// arrives.
		refresh_layout.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				refresh_layout.setVisibility(View.GONE);
				if (msg.what == 1) {
					OpenBusinessSelectResponse response = (OpenBusinessSelectResponse) msg.obj;
					List<OpenBussinessItem> list = response.getItems();
					// The adapter is cleared only when a non-empty list arrives. A search with no
					// results keeps showing the previous rows.
					if (list != null && list.size() > 0) {
						adapter.clear();
						adapter.appendToList(list);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == -1) {
					AppException.makeToast(
							OpenBusinessSelectSchoolActivity.this,
							(AppException) msg.obj);
				}
			}
		};
		asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					 Map<String, Object> paramsMap =null;
					   paramsMap = new HashMap<String, Object>();
					   paramsMap.put("cmd", "10017");
					   paramsMap.put("name", name);
					   paramsMap.put("replyId", -1);
					   paramsMap.put("areaAbb", areaAbb);
					   paramsMap.put("type",TYPE);
				String responeBody= LoginApi.openBusinessInforRequest(OpenBusinessSelectSchoolActivity.this, paramsMap);
				response=HttpManager.jsonParse(responeBody,OpenBusinessSelectResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// In finally, so each search posts one message and hides the loading layout on
					// both success and AppException.
					handler.sendMessage(msg);
				}

				return null;
			}
		};
		asyncTask.execute();
	}
}
