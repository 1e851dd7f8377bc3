/*
 * Loads the top-level area list from the server, sorts it by each item's pinyin spelling and shows
 * it. Tapping an area opens the school screen for it. loadData runs after initView because its
 * handler uses the adapter and loading layout that initView creates. The request runs on an
 * AsyncTask thread and posts one Message to the main-thread Handler, which hides the loading
 * layout and then either fills the list or shows a toast.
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
 * 选择城市
 */
public class OpenBusinessSelectCityActivity extends Activity {
	private ImageView backBtn;
	private ListView listView;
	private OpenBusinessAdapter adapter;
	private AsyncTask asyncTask;
	private OpenBusinessSelectResponse response;
	private String student;
	/**
	 * Sent as the request's "type" parameter. The school and class screens send 3 and 4 with the
	 * same command.
	 */
	private static int TYPE = 1;
	private LinearLayout refresh_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_select_city_activity);
		student = this.getIntent().getStringExtra("school");
		initView();
		loadData();

	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.open_business_select_city_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenBusinessSelectCityActivity.this.finish();
			}
		});
		refresh_layout=(LinearLayout)findViewById(R.id.refresh_loading_layout);
		// Stays visible from creation until the reply arrives, whatever the outcome.
		refresh_layout.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.open_business_select_city_list);
		adapter = new OpenBusinessAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("student", student);
				// The item's id goes on as "areaAbb", the school screen's area filter. Its name
				// goes on as "schoolStr", the city label in that screen's hint.
				intent.putExtra("areaAbb", adapter.getItem(position).getId());
				intent.putExtra("schoolStr", adapter.getItem(position).getName());
				intent.setClass(OpenBusinessSelectCityActivity.this,OpenBusinessSelectSchoolActivity.class);
				OpenBusinessSelectCityActivity.this.startActivity(intent);
				}
		});
	}
	private void loadData() {
		
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				refresh_layout.setVisibility(View.GONE);
				// 1 marks a parsed reply in obj, and -1 marks an AppException in obj.
				if (msg.what == 1) {
					OpenBusinessSelectResponse response = (OpenBusinessSelectResponse) msg.obj;
					List<OpenBussinessItem> list = response.getItems();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							// Every item needs its pinyin set before sorting, because the
							// comparator reads only getPingyingStr. A null or empty list appends
							// nothing.
							String s = PingYinUtil.converterToSpell(list.get(i).getName());
							list.get(i).setPingyingStr(s);
						}
						Collections.sort(list, new PinyinComparator());
						adapter.appendToList(list);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == -1) {
					AppException.makeToast(
							OpenBusinessSelectCityActivity.this,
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
					   // Top-level query with an empty name, an empty areaAbb and replyId -1.
					   paramsMap.put("cmd", "10017");
					   paramsMap.put("name", "");
					   paramsMap.put("replyId", -1);
					   paramsMap.put("areaAbb", "");
					   paramsMap.put("type",TYPE);
					String responeBody= LoginApi.openBusinessInforRequest(OpenBusinessSelectCityActivity.this, paramsMap);
					response=HttpManager.jsonParse(responeBody,OpenBusinessSelectResponse.class);
					msg.what=1;
					msg.obj=response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Sent from finally, so the handler runs on both the success path and the
					// AppException path.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * Orders items by pinyin with String.compareTo and puts any item whose pinyin is "#" after all
	 * others. For example, "beijing" vs "#" gives -1 and "#" vs "#" gives 0. A null non-"#" pinyin
	 * throws a NullPointerException, which is caught, so the pair counts as equal.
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
