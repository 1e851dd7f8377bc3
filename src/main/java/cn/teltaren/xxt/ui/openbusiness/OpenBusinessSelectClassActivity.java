/*
 * Lists the classes of the school chosen on the previous screen, sorted by pinyin, and passes the
 * chosen class to the business selection screen. onCreate copies the intent extras into fields
 * before initView and loadData, because both the request and the click handler read them. One
 * AsyncTask queries the server once and posts one Message to the main-thread Handler, which hides
 * the loading layout and then fills the adapter or shows a toast.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.OpenBusinessAdapter;
import cn.teltaren.xxt.db.bean.OpenBussinessItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.OpenBusinessSelectResponse;
import cn.teltaren.xxt.utils.PingYinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级选择列表项
 */
public class OpenBusinessSelectClassActivity extends Activity {
	private ImageView backBtn;
	private ListView listView;
	private OpenBusinessAdapter adapter;
	private AsyncTask asyncTask;
	private OpenBusinessSelectResponse response;
	private String student;
	/**
	 * With replyId set to the school id, type 4 narrows the shared command 10017 to that school's
	 * classes.
	 */
	private static int TYPE = 4;
	private String areaAbb;
	private String schoolId;
	private String schoolStr;

	private LinearLayout refresh_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_select_class_activity);
		areaAbb = this.getIntent().getStringExtra("areaAbb");
		student = this.getIntent().getStringExtra("student");
		// schoolId and areaAbb come from the school screen and become the replyId and areaAbb
		// request parameters.
		schoolId = this.getIntent().getStringExtra("schoolId");
		schoolStr=this.getIntent().getStringExtra("schoolStr");
		initView();
		loadData();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.open_business_select_class_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenBusinessSelectClassActivity.this.finish();
			}
		});

		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		refresh_layout.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.open_business_select_class_list);
		adapter = new OpenBusinessAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("student", student);
				intent.putExtra("areaAbb",areaAbb);
				intent.putExtra("classId", adapter.getItem(position).getId());
				// A single space joins the received label and the class name. For example, "AB"
				// and "C1" give "AB C1".
				String schoolStrClass=schoolStr+" "+((OpenBussinessItem) adapter.getItem(position)).getName();
				intent.putExtra("schoolStr",schoolStrClass);
				intent.setClass(OpenBusinessSelectClassActivity.this,OpenBusinessSelectBusinessActivity.class);
				OpenBusinessSelectClassActivity.this.startActivity(intent);
			}
		});
	}

	private void loadData() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				refresh_layout.setVisibility(View.GONE);
				if (msg.what == 1) {
					OpenBusinessSelectResponse response = (OpenBusinessSelectResponse) msg.obj;
					List<OpenBussinessItem> list = response.getItems();
					// A null or empty list leaves the adapter as it is. appendToList adds to the
					// existing rows, and the rows stay unique because loadData runs only once per
					// screen.
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							String s = PingYinUtil.converterToSpell(list.get(i).getName());
							list.get(i).setPingyingStr(s);
						}
						
						// Each item's pinyin is filled in first, because the comparator compares
						// only that field.
						Collections.sort(list, new PinyinComparator());
						adapter.appendToList(list);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == -1) {
					AppException.makeToast(
							OpenBusinessSelectClassActivity.this,
							(AppException) msg.obj);
				}
			}
		};
		asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					LoginApi api = new LoginApi();
					 Map<String, Object> paramsMap =null;
					   paramsMap = new HashMap<String, Object>();
					   paramsMap.put("cmd", "10017");
					   paramsMap.put("name", "");
					   paramsMap.put("replyId", schoolId);
					   paramsMap.put("areaAbb", areaAbb);
					   paramsMap.put("type",TYPE);
					String responeBody= LoginApi.openBusinessInforRequest(OpenBusinessSelectClassActivity.this, paramsMap);
					response=HttpManager.jsonParse(responeBody,OpenBusinessSelectResponse.class);
					msg.what=1;
					msg.obj=response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// In finally, so the handler runs for both a parsed reply and an AppException.
					handler.sendMessage(msg);
				}

				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * Sorts the same way as on the city screen. Items whose pinyin is "#" go last, for example "a"
	 * vs "#" gives -1. A null pinyin makes the caught NullPointerException return 0.
	 */
	public static class PinyinComparator implements Comparator<OpenBussinessItem> {

		public int compare(OpenBussinessItem o1, OpenBussinessItem o2) {
			int result = 0;
			try {
				String pinyin1 = o1.getPingyingStr();
				String pinyin2 = o2.getPingyingStr();
				if ("#".equals(pinyin1)) {
					result = "#".equals(pinyin2) ? 0 : 1;
				} else if ("#".equals(pinyin2)) {
					result = -1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

	}
}
