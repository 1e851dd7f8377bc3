/*
 * Shows a pull-to-refresh list of student comments, fetched from the server relative to the
 * date-time of the item at either end of the list. The initial load, a pull down, or an OK return
 * from the submit screen sets isPull to 1 and takes the first item's time. A pull up sets isPull
 * to 0 and takes the last item's time. Each then starts GetStudentCommentListTask, which reads
 * those shared fields off the main thread, calls the API, parses the JSON and posts the result or
 * the AppException to handler. The handler, on the main thread, inserts the items at the top or
 * bottom of the adapter and toggles the empty-message layout.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.StudentCommentListAdapter;
import cn.teltaren.xxt.db.bean.StudentCommentIndexListItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudentCommentApi;
import cn.teltaren.xxt.net.response.StudentCommentListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class StudentCommentListActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = StudentCommentListActivity.class.getSimpleName();
	
	/**
	 * Request code that lets onActivityResult recognise the result coming back from
	 * SubmitCommentActivity.
	 */
	private static final int callBackCode = 10084;
	
	private StudentCommentListAdapter mAdapter; 
	private List<StudentCommentIndexListItem> mListData;
	private ListView mListView;
	private PullToRefreshListView mPullList;
	private StudentCommentListResponse response;

	private RelativeLayout no_message_layout;
	private TextView no_message_txt;
	
	private ImageView stu_comments_btn_back;
	private View stu_comments_btn_dianping;

	/**
	 * Fetch direction: 1 asks for newer items to go on top, 0 for older items to go at the bottom.
	 * The handler reads it again when the result arrives to choose where to insert.
	 */
	private Integer isPull = 1; 
	private Integer page = 1; 
	private Integer pageSize = 10;
	private Integer pageTotal = 0;
	private Integer record = 0;
	/**
	 * Cursor sent to the server, used as is only while the adapter is empty; otherwise it is
	 * replaced by the time of the first or last item before each fetch.
	 */
	private String updateTime = "2013-11-29 10:00:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_index);
		// initView must run first, because loadData dereferences mAdapter, which initView creates.
		initView();
		loadData();
	}
	
	public void loadData() {
		// Reloads prepend what is newer than the first item, for example after a comment is submitted.
		isPull = 1;
		if(mAdapter.getList() != null && mAdapter.getList().size()>0) {
			updateTime = mAdapter.getFirstItem().getDateTime();
		}
		new GetStudentCommentListTask().execute();
	}
	
	 public void initView(){
		 no_message_layout = (RelativeLayout)findViewById(R.id.no_message_layout);
		 no_message_txt 	= (TextView)findViewById(R.id.no_message_txt);
		 stu_comments_btn_back = (ImageView) findViewById(R.id.btn_back);
		 stu_comments_btn_back.setOnClickListener(this);
		 stu_comments_btn_dianping = findViewById(R.id.btn_dianping);
		 stu_comments_btn_dianping.setOnClickListener(this);
		 
		 mListData = new ArrayList<StudentCommentIndexListItem>();
		 mAdapter  = new StudentCommentListAdapter(aContext);
		 mPullList = (PullToRefreshListView)findViewById(R.id.student_comment_index_list);
		 mListView = mPullList.getRefreshableView();
		 mListView.setAdapter(mAdapter);
		 
		 mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					isPull = 1;
					if(mAdapter.getList() != null && mAdapter.getList().size()>0) {
						updateTime = mAdapter.getFirstItem().getDateTime();
					}
					new GetStudentCommentListTask().execute();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Paging further back uses the oldest shown item's time as the cursor, and the
					// handler appends the results below the existing rows.
					isPull = 0;
					if(mAdapter.getList() != null && mAdapter.getList().size()>0) {
						updateTime = mAdapter.getLastItem().getDateTime();
					}
					new GetStudentCommentListTask().execute();
				}		
		 });	
		 
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The one is subtracted because the pull-to-refresh list puts a header row before
				// the adapter's items. Tapping the first comment gives position 1, which maps to
				// adapter index 0.
				bundle.putParcelable("PARAM_COMMENT", (Parcelable) mAdapter.getItem(position - 1));
				IntentUtil.startActivity(aContext, StudentCommentDetailAcitivity.class, bundle);
			}
		 });
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_dianping:
			Intent intent=new Intent();
		    intent.setClass(aContext, SubmitCommentActivity.class);
		    startActivityForResult(intent, callBackCode);
			break;
		default:
			break;
		}
	}
	

	 final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Called before checking the outcome, so the refresh indicator stops on success
				// and on failure alike.
				mPullList.onRefreshComplete();
				if(msg.what == 1) {
					StudentCommentListResponse mResponse = (StudentCommentListResponse )msg.obj;
					List<StudentCommentIndexListItem> items = mResponse.getItems();
					if(isPull == 1) {
						mAdapter.appendToTopList(items);
					} else if(isPull == 0){
						mAdapter.appendToList(items);
					}
					mAdapter.notifyDataSetChanged();
				} else if(msg.what == -1) {
					AppException.makeToast(aContext, (AppException)msg.obj);
				}
				Log.e(TAG,mAdapter.getList().size()+"");
				// The empty-message layout appears only when the adapter holds no items after the
				// update, including after a failed first load.
				no_message_layout.setVisibility(mAdapter.getList().size()==0?View.VISIBLE:View.GONE);
			}
	 };
	 
	 
		private class GetStudentCommentListTask extends AsyncTask<Object, Void, Object> {

			@Override
			protected Object doInBackground(Object... params) {
				Log.v(TAG, "doInBackground");
				Message msg = handler.obtainMessage();
				
				try {
					// Sends the cursor time, the direction flag and pageSize (10) as the number of
					// items wanted.
					String responseBody = StudentCommentApi.listRequest(aContext, updateTime, isPull, pageSize);
					response = HttpManager.jsonParse(responseBody, StudentCommentListResponse.class);
					
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Sending in finally means the handler always gets a reply, even if an
					// unchecked exception escapes. Such a message keeps what at 0, so the handler
					// only stops the refresh and updates the empty view.
					handler.sendMessage(msg);
				}
				return null;
			}

		}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, such as backing out of the submit screen, are only logged and the
        // list is left as it is.
        if (resultCode != RESULT_OK) {
            Log.e(TAG, "resultCode != this.RESULT_OK");
        } else {
            switch (requestCode) {

            case callBackCode:
            	loadData();
                break;
            }
        }
    }	 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
