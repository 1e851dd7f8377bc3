/*
 * Lists class albums through ClassAlbumListAdapter, filled with ten empty ClassAlbum objects
 * rather than server data, then hides the loading view through mHandler. The back button returns
 * and the new-album button opens ClassUploadPictureActivity. createAlbum sends a create-album
 * request on a background thread and reports either the parsed response or an AppException to the
 * main thread through a local Handler.
 */
package cn.teltaren.xxt.ui;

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
import cn.teltaren.xxt.adapter.ClassAlbumListAdapter;
import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.classalbum.ClassUploadPictureActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 模板
 */
public class SampleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView btn_back;
	private TextView title;
	private ImageView newalbum;
	private Bundle bundle;
	private View refresh_loading_layout;
	private ImageView data_load_empty;
	
	private ListView listview;
	private ClassAlbumListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_albumlist_activity);
		initClass();
		initView();
	}

	private void initClass(){
		// getExtras returns null when the intent has no extras.
		bundle = getIntent().getExtras();
	}
	private void initView(){
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		newalbum = (ImageView) findViewById(R.id.newalbum);
		data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		newalbum.setOnClickListener(this);
		// aContext is inherited from BaseActivity.
		adapter = new ClassAlbumListAdapter(aContext, this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);
		
		// Ten blank albums make ten rows with no server call.
		for(int i =0;i<10;i++){
			ClassAlbum c = new ClassAlbum();
			adapter.appendToList(c);
		}
		// Queued on the main looper, so the refresh runs after onCreate returns.
		mHandler.sendEmptyMessage(1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.newalbum:
			IntentUtil.startActivity(this, ClassUploadPictureActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	private void createAlbum(){
		// Bound to the looper of the calling thread, so createAlbum must be called on the main
		// thread for finish and the toasts to run there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 1){
					BaseResponse obj = (BaseResponse) msg.obj;
					UIUtil.showToast(aContext, "创建成功");
					finish();
				}else if(msg.what == -1){
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);
				}
			};
		};
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// Obtained before the try so the finally sends it in both outcomes: what 1 with a
				// BaseResponse, or -1 with the AppException.
				Message message = handler.obtainMessage();
				try {
					String responseBody = ClassAlbumApi.createAlbumRequest(aContext,"", 1);
					BaseResponse obj = HttpManager.jsonParse(responseBody, BaseResponse.class);
					message.what = 1;
					message.obj = obj;
				} catch (AppException e) {
					e.printStackTrace();
					message.what = -1;
					message.obj = e;
					return null;
				} finally {
					handler.sendMessage(message);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * Message 1 refreshes the rows and hides the loading layout.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				adapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			}
		}
	};
}
