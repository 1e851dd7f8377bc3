/*
 * Shows one album's photos, or the user's own photos, in a grid, and lets the user open, upload or
 * delete them. onCreate reads the extras, wires the views and starts a fetch. A background
 * AsyncTask downloads the list, caches it through the DAO and signals a main-thread handler. That
 * handler calls getDataFromDatabase, which passes rows to mHandler to refill the adapter. A long
 * press for userType 1 deletes on the server first, then in the DAO and the adapter. An OK result
 * from the upload screen triggers a refetch and sets isUpload, which onBackPressed reports to the
 * caller.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ClassPictureListAdapter;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.ClassPictrueListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.List;

/**
 * 班级相册照片列表界面
 */
public class ClassPictureListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ClassPictureListAdapter adapter;
	private GridView gridview;
	private ImageView btn_back;
	private TextView title; 
	private TextView upload;
	/**
	 * Stays -1 when the extra is absent, so my-album mode needs an explicit classId of 0.
	 */
	private int classId = -1;
	private Bundle bundle;
	private long albumId = 0;
	private ClassAlbumDao dao = new ClassAlbumDao(this);
	private String titlestr = "";
	private ImageView data_load_empty;
	private View refresh_loading_layout;
	/** 是否是我的相册 */
	private boolean isMyAlbum = false;
	/**
	 * Written on the AsyncTask thread and read on the main thread only after the success message
	 * is posted, so the read sees the newest list.
	 */
	private List<ClassPictrues> myAlbumList;
	public static final String ALBUMID = "albumId";
	public static final String CLASSID = "classId";
	public static final String TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_picturelist_activity);
		initBundle();
		initView();
		getPictrueList();
	}

	private void initBundle() {
		bundle = this.getIntent().getExtras();
		if (bundle.containsKey(ALBUMID)) {
			albumId = bundle.getLong(ALBUMID);
		}
		if (bundle.containsKey(TITLE)) {
			titlestr = bundle.getString(TITLE);
		}
		if (bundle.containsKey(CLASSID)) {
			classId = bundle.getInt(CLASSID);
		}
		// Both ids must be 0: extras {classId: 0} with no albumId select my-album mode, while
		// extras with no classId leave -1 and select album mode.
		if (classId == 0 && albumId == 0) {
			isMyAlbum = true;
		}
	}

	private void initView() {
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		title.setText(titlestr);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		upload = (TextView) findViewById(R.id.upload);
		data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout =  findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		upload.setOnClickListener(this);
		if (isMyAlbum) {
			// INVISIBLE rather than GONE keeps the title bar layout unchanged.
			upload.setVisibility(View.INVISIBLE);
		}
		adapter = new ClassPictureListAdapter(aContext, this);
		gridview = (GridView) findViewById(R.id.gridview);
		// A transparent selector suppresses the grid's pressed highlight.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(adapter);
		gridview.setVisibility(View.VISIBLE);
		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.upload:
			// This local bundle shadows the field; request code 2 is the one onActivityResult
			// handles.
			Bundle bundle = new Bundle();
			bundle.putLong(ALBUMID, albumId);
			bundle.putString("albumName", titlestr);
			bundle.putInt("classId", classId);
			IntentUtil.startActivityForResult(this, ClassUploadPictureActivity.class,
					2, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back button also routes here, so the caller always gets RESULT_OK with the upload
		// flag and can decide whether to reload.
		Intent data = new Intent();
		data.putExtra("upload", isUpload);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Runs on the main thread after a fetch and reads back the rows just cached (in my-album mode,
	 * where the photos carry their own albums, the ones 10128 answered). An empty result shows the
	 * empty image instead.
	 */
	protected void getDataFromDatabase() {
		// In my-album mode the list comes straight from the last network response rather than from
		// a DAO query keyed by albumId.
		List<ClassPictrues> newlist = isMyAlbum ? myAlbumList : dao.queryClassPictruesList(albumId, userId, userType);
		if (newlist != null && newlist.size() != 0) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = newlist;
			mHandler.sendMessage(msg);
		} else {
			data_load_empty.setVisibility(View.VISIBLE);
			refresh_loading_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the adapter's list, which backs the grid, so it matches the tapped
		// cell.
		List<ClassPictrues> list = adapter.getList();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString(TITLE, titlestr);
		bundle.putLong(ALBUMID, list.get(position).getalbumId());
		bundle.putLong("photoId", list.get(position).getphotoId());
		bundle.putBoolean("isMyAlbum", isMyAlbum);
		IntentUtil.startActivity(this, ClassPictureDetailActivity.class, bundle);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ClassPictrues object = adapter.getList().get(position);
		// only teachers may delete pictures
		if (userType == 1) {
			deleteDialog(position, object.getphotoId());
		}
		// Returns true only when the dialog was shown, marking the long press as consumed.
		return userType == 1;
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Clearing first makes a refetch replace the grid contents instead of appending
				// duplicates.
				adapter.clear();
				adapter.appendToList((List<ClassPictrues>) msg.obj);
				adapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
				data_load_empty.setVisibility(View.GONE);
			}
		}

	};

	private void deleteDialog(final int position, final long photoId) {
		new AlertDialog.Builder(this).setTitle("是否要删除该相册?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deletePictrue(position, photoId);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void getPictrueList() {

		// Bound to the calling thread's looper, the main thread here, so results are applied on
		// the UI thread.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					getDataFromDatabase();

				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};

		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// The finally block sends the message in every case: what 1 on success, -1 with
				// the AppException otherwise. Any other exception leaves what at 0, which the
				// handler ignores.
				Message msg = handler.obtainMessage();
				try {
					String responseBody ;
					if(isMyAlbum){
						responseBody =  ClassAlbumApi.getMyAlbumListRequest(aContext, "");
					}else{
						responseBody =  ClassAlbumApi.getClassPictrueListRequest(aContext, albumId, "");
					}
					ClassPictrueListResponse response = HttpManager
							.jsonParse(responseBody, ClassPictrueListResponse.class);
					List<ClassPictrues> newlist = response.getItems();
					// Rows are cached before myAlbumList is set and the success message is sent,
					// so getDataFromDatabase's query already sees them.
					dao.insertClassPictrues(newlist, userId, userType);
					myAlbumList = newlist;
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * Once set by a successful upload it is never reset, so later backs still report true.
	 */
	private boolean isUpload = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK refetches; a cancelled upload leaves the grid as is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				isUpload = true;
				adapter.clear();
				// The loading layout is shown again because the adapter was just emptied; the
				// fetch handlers hide it.
				refresh_loading_layout.setVisibility(View.VISIBLE);
				getPictrueList();
				break;
			default:
				break;
			}
		}
	}

	/** 删除照片 */
	private void deletePictrue(final int position, final long photoId) {
		// Shown as indeterminate and non-cancelable, then made cancelable so back can dismiss it.
		// The request still completes and the handler still runs.
		final ProgressDialog mSendingDialog = ProgressDialog.show(this, null, "正在删除...", true, false);
		mSendingDialog.setCancelable(true);

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Dismissed first so the dialog closes on success, server rejection and exception
				// alike.
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse response = (BaseResponse) msg.obj;
					if (response.getResultState() == ResultState.SUCCESS) {
						UIUtil.showToast(aContext, "删除成功!");
						// The cached row and the grid cell are removed only after the server
						// reports SUCCESS; otherwise the server's message is shown and nothing
						// changes locally.
						dao.deletePictrue(photoId, userId, userType);
						adapter.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						UIUtil.showToast(aContext, response.getResultMsg());
					}
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};

		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					// The photo id is sent as its decimal string form.
					String responseBody = ClassAlbumApi.deletePictrueRequest(aContext, String.valueOf(photoId));
					BaseResponse response = HttpManager.jsonParse(responseBody, BaseResponse.class);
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
		};
		asyncTask.execute();
	}
}
