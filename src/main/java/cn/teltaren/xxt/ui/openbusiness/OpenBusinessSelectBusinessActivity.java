/*
 * Lists the businesses offered in the chosen area and passes the picked one on to the SMS step.
 * onCreate reads the area, class, student and school extras, shows a loading layout and starts
 * loadData. The background task in loadData sends a cmd 10017 request and posts the parsed reply
 * or an AppException to a main-thread Handler. The Handler hides the loading layout, fills in each
 * item's pinyin from its name, sorts the items with PinyinComparator and hands them to the
 * adapter. Tapping a row forwards the received extras, plus that row's id and name, to
 * OpenBusinessGetSmsModelActivity.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.annotation.SuppressLint;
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

public class OpenBusinessSelectBusinessActivity extends Activity {

	private ImageView backBtn;
	private OpenBusinessAdapter adapter;
	private LinearLayout refresh_layout;
	private OpenBusinessSelectResponse response;
	private AsyncTask asyncTask;

	private ListView listView;

	private String areaAbb;
	private String classId;
	private String student;
	/**
	 * Sent as the request's type field; being static, it is one value shared by every instance.
	 */
	private static int TYPE = 5;
	private String schoolStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_select_business_activity);

		areaAbb = this.getIntent().getStringExtra("areaAbb");
		classId = this.getIntent().getStringExtra("classId");
		student = this.getIntent().getStringExtra("student");
		schoolStr = this.getIntent().getStringExtra("schoolStr");

		initView();
		loadData();
	}

	private void initView() {

		backBtn = (ImageView) findViewById(R.id.open_business_select_business_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenBusinessSelectBusinessActivity.this.finish();
			}
		});

		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		// Visible from the start; the Handler hides it on whichever message arrives, success or
		// failure.
		refresh_layout.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.open_business_select_business_list);

		adapter = new OpenBusinessAdapter(this);
		listView.setAdapter(adapter);

		// arg2 is the tapped row's position; it picks the adapter item whose id becomes the
		// business extra and whose name becomes businessStr.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent = new Intent();
				intent.putExtra("student", student);
				intent.putExtra("areaAbb", areaAbb);
				intent.putExtra("classId", classId);
				intent.putExtra("business", adapter.getItem(arg2).getId());
				intent.putExtra("businessStr", adapter.getItem(arg2).getName());
				intent.putExtra("schoolStr", schoolStr);
				intent.setClass(OpenBusinessSelectBusinessActivity.this,
						OpenBusinessGetSmsModelActivity.class);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * The Handler is created on the main thread so handleMessage may change views, while the
	 * AsyncTask only builds the request and parses the reply.
	 */
	private void loadData() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				refresh_layout.setVisibility(View.GONE);
				if (msg.what == 1) {
					OpenBusinessSelectResponse response = (OpenBusinessSelectResponse) msg.obj;
					final List<OpenBussinessItem> list = response.getItems();
					// A null or empty list leaves the adapter untouched, so the list stays empty
					// with the loading layout already hidden.
					if (list != null && list.size() > 0) {
						String pingYing = "";
						// Each item's pinyin must be set before sorting, because PinyinComparator
						// compares only getPingyingStr.
						for (int i = 0; i < list.size(); i++) {
							pingYing = PingYinUtil.converterToSpell(list.get(i).getName());
							list.get(i).setPingyingStr(pingYing);
						}
						Collections.sort(list, new PinyinComparator());
						// The sorted rows go to the adapter, and notifyDataSetChanged tells the
						// ListView to redraw with them.
						adapter.appendToList(list);
						adapter.notifyDataSetChanged();
					}

				} else if (msg.what == -1) {
					AppException.makeToast(
							OpenBusinessSelectBusinessActivity.this,
							(AppException) msg.obj);

				}

			}

		};

		asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					new LoginApi();
					Map<String, Object> mackMap = new HashMap<String, Object>();
					mackMap.put("cmd", "10017");
					// Request fields for cmd 10017: the empty name, replyId -1 and TYPE are fixed
					// values, and only areaAbb comes from the intent.
					mackMap.put("name", "");
					mackMap.put("replyId", -1);
					mackMap.put("areaAbb", areaAbb);
					mackMap.put("type", TYPE);

					String responeBody = LoginApi.openBusinessInforRequest(
							OpenBusinessSelectBusinessActivity.this, mackMap);
					response = HttpManager.jsonParse(responeBody,
							OpenBusinessSelectResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					// Runs on every path, including the return inside catch, so the loading layout
					// is always hidden. An exception other than AppException leaves what at 0, so
					// the layout is hidden and nothing else happens.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();

	}

	/**
	 * Orders items by pinyin; entries spelled "#" go last.
	 */
	@SuppressWarnings("unchecked")
	public static class PinyinComparator implements
			Comparator<OpenBussinessItem> {

		/**
		 * Returns 1 when only o1 is "#", -1 when only o2 is, 0 when both are, and otherwise the
		 * plain String order of the two spellings. Example: "#" against "beijing" gives 1, so "#"
		 * sorts after it. If either spelling is null, the equals call throws inside the try, the
		 * trace is printed and 0 is returned, which leaves that pair unordered.
		 */
		@Override
		public int compare(OpenBussinessItem o1, OpenBussinessItem o2) {
			int flag = 0;
			try {
				String pinyin1 = o1.getPingyingStr();
				String pinyin2 = o2.getPingyingStr();
				if (pinyin1.equals("#")) {
					flag = pinyin2.equals("#") ? 0 : 1;
				} else if (pinyin2.equals("#")) {
					flag = -1;
				} else {
					flag = pinyin1.compareTo(pinyin2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

	}
}
