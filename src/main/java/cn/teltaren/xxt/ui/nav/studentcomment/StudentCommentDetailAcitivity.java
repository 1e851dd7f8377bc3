/*
 * Shows one comment question with its rank icon and, in a pull-to-refresh grid, the students
 * returned for that comment by the detail request. The comment arrives as an intent extra.
 * loadData fills the header and starts a background task, whose result the main-thread handler
 * puts into the grid. Tapping a student opens HistoryActivity with that student as the
 * PARAM_STUDENT extra, which its teacher path reads.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.StudentCommentDetailAdapter;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.StudentCommentIndexListItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudentCommentApi;
import cn.teltaren.xxt.net.response.StudentCommentDetailResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class StudentCommentDetailAcitivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = StudentCommentDetailAcitivity.class.getSimpleName(); 
	
    private 	DisplayImageOptions 				rankOptions;
	TextView 									student_comment_detail_question_content;
	ImageView 									student_comment_detail_question_rank;	
	Button 										student_comment_detail_btn_answer;
	ImageView   								student_comment_detail_btn_back;
	
	/**
	 * Comment passed in the intent. Its id is the only value each detail request sends.
	 */
	private StudentCommentIndexListItem			PARAM_COMMENT;
	
	private RelativeLayout						no_message_layout;		
	private TextView							no_message_txt;			
	
	private PullToRefreshGridView 				mPullGrid;
	private GridView 							mGridView;
	
    private StudentCommentDetailAdapter 		mAdapter;
    private List<Student> 						mListData;
    private StudentCommentDetailResponse  		response;
	
	/**
	 * Counts handled successful responses. Example: the first response sees 1, moves page to 2 and
	 * fills the grid. A later refresh sees 2 or more, increments again and leaves the grid
	 * contents as they were.
	 */
	private Integer  							page = 1;
    private Integer  							pageSize = 10;
	private Integer  							pageTotal = 0;
	private Integer  							record = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_detail);
		PARAM_COMMENT =  this.getIntent().getParcelableExtra("PARAM_COMMENT");
		initView();
		loadData();
	}
	
	public void initView() {
		
		rankOptions = 				    	   ImageUtil.getAvatarDisplayImageOptions();
		student_comment_detail_question_content   = (TextView) findViewById(R.id.student_comment_detail_question_content);
		student_comment_detail_question_rank      = (ImageView) findViewById(R.id.student_comment_detail_question_rank); 
		student_comment_detail_btn_back           = (ImageView) findViewById(R.id.btn_back); 
		student_comment_detail_btn_back.setOnClickListener(this);
		
		no_message_layout = 		  			   (RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt = 				 		   (TextView) 		findViewById(R.id.no_message_txt);
		
		mListData  						= 		   new ArrayList<Student>();
		mPullGrid 						= 		   (PullToRefreshGridView) findViewById(R.id.student_comment_detail_student);
		mGridView						=          mPullGrid.getRefreshableView();
		mAdapter  						= 		   new StudentCommentDetailAdapter(aContext);		
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				Bundle bundle = new Bundle();
				// The tapped Student is handed over in a Bundle under the key HistoryActivity
				// reads.
				Student s =mAdapter.getItem(pos);
				bundle.putParcelable("PARAM_STUDENT", s);
				IntentUtil.startActivity(StudentCommentDetailAcitivity.this.aContext, HistoryActivity.class, bundle);	
			}
			
		});
		
		
        
		// Both pull directions repeat the same detail request, since no page or anchor value is
		// passed to it.
		mPullGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
		 
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	        	new GetStudentCommentDetailTask().execute();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	        	new GetStudentCommentDetailTask().execute();
	        }

	    });
	}
	
	public void loadData(){
		// Only the header depends on the comment here. The detail task below is started either way
		// and reads PARAM_COMMENT itself.
		if(PARAM_COMMENT != null){
			student_comment_detail_question_content.setText(PARAM_COMMENT.getContent());			    
			TESTDATA.setRankIco(student_comment_detail_question_rank, PARAM_COMMENT.getRank());
		}
		new GetStudentCommentDetailTask().execute();
	}

	
	/**
	 * Runs on the main thread. Unlike the history screen, there is no progress dialog here, so
	 * each message only ends the refresh spinner. Code 1 carries the response, and -1 carries an
	 * AppException shown as a toast.
	 */
	final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	mPullGrid.onRefreshComplete();
            if (msg.what == 1) {
            	StudentCommentDetailResponse mResponse = (StudentCommentDetailResponse) msg.obj;
            	List<Student> items = mResponse.getItems(); 
            	// The empty-state view follows this response's item count, while the grid contents
            	// change only on the first response.
            	no_message_txt.setText(items.size()==0?R.string.load_empty:R.string.load_full);
				no_message_layout.setVisibility(items.size()==0?View.VISIBLE:View.GONE);
				// only the first load fills the list
				if(page++==1){
					mAdapter.appendToList(items);
				}
                mAdapter.notifyDataSetChanged();    
            }else if(msg.what==-1){
                  AppException.makeToast(aContext, (AppException)msg.obj);
           }
        }
    };
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**************************************获取数据task****************************************/

	/** 获取评语详情 */

	private class GetStudentCommentDetailTask extends AsyncTask {
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			Message m = handler.obtainMessage();
			try {					
				
				// Sends the comment id as an int. The finally block posts message 1 with the
				// parsed response, or -1 with the AppException if the request or parsing failed.
				String json = StudentCommentApi.detailRequest(aContext, PARAM_COMMENT.getId().intValue());
				response =  HttpManager.jsonParse(json, StudentCommentDetailResponse.class);
				m.what = 1;
				m.obj = response;				
			} catch (AppException e) {
				e.printStackTrace();
				m.what = -1;
				m.obj = e;
			} finally {
				handler.sendMessage(m);
			}
			return null;
		}
	}
}
