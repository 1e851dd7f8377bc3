/*
 * Shows one student's comment history in a pull-to-refresh list, after first working out which
 * student to show from the signed-in role. A teacher's student comes from the launching intent, a
 * parent's first child is fetched from the server, and a student uses their own profile. Once the
 * student is known, loadData fills the header and starts a background request anchored at
 * updateTime, in the direction that isPull selects. Both background tasks post their result to the
 * shared handler on the main thread. The handler ends the refresh, dismisses the progress dialog,
 * and then merges items at the top or bottom of the adapter or shows an error toast.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.StudentCommentHistoryAdapter;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.api.StudentCommentApi;
import cn.teltaren.xxt.net.response.GetChildrenResponse;
import cn.teltaren.xxt.net.response.SubmitCommentHistoryResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.ImageUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = HistoryActivity.class.getSimpleName(); 
	
    private ImageView 								btn_back;
	private ImageView 								stu_comments_dianping_history_user_image;
	private TextView 								stu_comments_dianping_history_user_name;
	private TextView 								stu_comments_dianping_history_class_name;
	private TextView 								stu_comments_dianping_history_content;
		
	private PullToRefreshListView 					mPullList;
	private ListView 								mListview;
	
	private RelativeLayout							no_message_layout;		
	private TextView								no_message_txt;	
	
    private StudentCommentHistoryAdapter 			mAdapter;
    private List<StudentCommentHistoryItem> 		mListData;
    private SubmitCommentHistoryResponse 			response;
    private ProgressDialog  						mDialog;
    private DisplayImageOptions						mAvatarOptions;
    private GetChildrenResponse 					cmd_20007_response;
    /**
     * Student whose history is shown. One of the three load_student_by_ methods sets it, and the
     * history task reads its id, so it must be set before that task starts.
     */
    private Student 								PARAM_STUDENT;
    private String 									type;
	
    /**
     * 1 marks a pull-down, whose results go to the top of the list, and 0 marks a pull-up, whose
     * results go to the bottom. The value is sent with the request and read again by the handler
     * to choose where to merge.
     */
    private Integer 								isPull	 	= 1;
	private Integer 		 						page = 1;
    private Integer 		 						pageSize = 10;
	private Integer 		 						pageTotal = 0;
	private Integer 		 						record = 0;
	/**
	 * Date-time of the adapter's first or last item, used as the anchor of the next request. It
	 * keeps its initial value until the adapter holds items.
	 */
	private String 									updateTime ="";
	/**
	 * Lets loadStudent create the progress dialog only on its first call.
	 */
	private boolean									isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_history);
		initView();
		loadStudent();
	}
	
	/**
	 * Teacher path: the student arrives as the PARAM_STUDENT parcelable extra, for example from
	 * the detail screen's grid tap. If the extra is absent, loadData shows the empty-state
	 * message.
	 */
	public void load_student_by_teacher(){
		 PARAM_STUDENT = this.getIntent().getParcelableExtra("PARAM_STUDENT");
	     loadData();
	}
	
	
	/**
	 * Parent path: the student is not known yet. The task fetches the children, and the handler's
	 * 20007 branch picks one and calls loadData.
	 */
	public void load_student_by_parent(){
		new GetStudentFormServerTask().execute();
	}
	
	
	/**
	 * Student path: builds a Student from the signed-in user's own id and role details, so no
	 * request is needed before loading history.
	 */
	public void load_student_by_student(){
		PARAM_STUDENT = new Student();
		PARAM_STUDENT.setId(this.userId);
		PARAM_STUDENT.setName(this.currentRole.getUserName());
		PARAM_STUDENT.setClassName(this.currentRole.getClassName());	
		PARAM_STUDENT.setAvatarThumb(this.currentRole.getAvatarThumb());
		loadData();
	}
	
	
	public void initView() {
		
		// pageSize rises from its field default of 10 to 40 here. The history request sends this
		// value.
		page 							=   1;
		pageSize 						=   40;
		isPull							=   1;
		
		mAvatarOptions = 				    ImageUtil.getAvatarDisplayImageOptions();
        stu_comments_dianping_history_user_image = (ImageView) findViewById(R.id.stu_comments_dianping_history_user_image);
        stu_comments_dianping_history_user_name = (TextView)   findViewById(R.id.stu_comments_dianping_history_user_name);
        stu_comments_dianping_history_class_name = (TextView)  findViewById(R.id.stu_comments_dianping_history_class_name);
        stu_comments_dianping_history_content = (TextView)     findViewById(R.id.stu_comments_dianping_history_content);
        
        no_message_layout 				= 				(RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt 					= 				(TextView) 	 findViewById(R.id.no_message_txt);
		
		mListData  						= 				new ArrayList<StudentCommentHistoryItem>();
		mPullList 						= 				(PullToRefreshListView) findViewById(R.id.stu_comments_dianping_history_list);
		mListview						=               mPullList.getRefreshableView();
		mAdapter  						= 				new StudentCommentHistoryAdapter(aContext);		
		mListview.setAdapter(mAdapter);
				
		// OnRefreshListener2 gives pull-down and pull-up separate callbacks, so each can set its
		// own direction and anchor.
		mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		 
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	isPull=1;
	        	// With an empty adapter, updateTime keeps whatever value it already had.
	        	if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
	        		updateTime =  mAdapter.getFirstItem().getDateTime();
	        	}
	        	new GetStudentCommentHistoryTask().execute();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	isPull=0;
	        	if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
	        		updateTime = mAdapter.getLastItem().getDateTime();
	        	}
	        	new GetStudentCommentHistoryTask().execute();
	        }

	    });
		
		
		btn_back  =  (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	
	/**
	 * Shows the dialog once, then dispatches on the role type. A type matching none of the three
	 * constants starts no load.
	 */
	public void loadStudent(){
		if(isFirst){
			mDialog=ProgressDialog.show(this,null,"数据加载中",true,false);
			mDialog.setCancelable(true);
		}
		
		isFirst = false;
		
		if(currentRole.getUserType() == AppContext.ROLE_TEACHER_TYPE ){
			load_student_by_teacher();
		}else if(currentRole.getUserType() == AppContext.ROLE_PARENT_TYPE ){
			load_student_by_parent();
		}else if(currentRole.getUserType() == AppContext.ROLE_STUDENT_TYPE ){
			load_student_by_student();
		}
	}
	
	/**
	 * Fills the header from PARAM_STUDENT and starts the history fetch. Without a student, it
	 * shows the empty-state text and sends an AppException through the handler as a -1 message, so
	 * the toast and dialog dismissal happen in the same place as for network errors.
	 */
	public void loadData(){
		Log.e(TAG, "装载数据到界面...");
		if(PARAM_STUDENT != null){
			Log.e(TAG, "装载数据到界面::设置学生名字");
			stu_comments_dianping_history_user_name.setText(PARAM_STUDENT.getName());
			Log.e(TAG, "装载数据到界面::设置学生班级");
			stu_comments_dianping_history_class_name.setText(PARAM_STUDENT.getClassName());
			imageLoader.displayImage(PARAM_STUDENT.getAvatarThumb(), stu_comments_dianping_history_user_image, mAvatarOptions);
		    new GetStudentCommentHistoryTask().execute();
		}else{
			no_message_layout.setVisibility(View.VISIBLE);
			no_message_txt.setText("学生数据未能正常获取...");
			AppException e = new AppException("学生数据未能正常获取...");
			Message m = handler.obtainMessage();
            m.what = -1;
            m.obj = e;
            handler.sendMessage(m);
		}
	}
	
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * no-argument constructor binds it to the UI looper. Message codes are 1 for history, 20007
	 * for children and -1 for an AppException. Each message ends the pull refresh and dismisses
	 * the dialog first.
	 */
	final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	mPullList.onRefreshComplete();
        	mDialog.dismiss();
            if (msg.what == 1) {
            	SubmitCommentHistoryResponse mResponse = (SubmitCommentHistoryResponse) msg.obj;
            	List<StudentCommentHistoryItem> items = mResponse.getItems(); 
                // isPull is read when the message is handled, so it reflects the most recent pull
                // gesture.
                if(isPull==1){
                	mAdapter.appendToTopList(items);
                }else if(isPull==0){
                	 mAdapter.appendToList(items);
                }
                
                // Uses the adapter's total size, not this batch. For example, a pull-up returning
                // zero items after 40 loaded ones keeps the list visible.
                no_message_txt.setText(mAdapter.getList().size()==0?R.string.load_empty:R.string.load_full);
				no_message_layout.setVisibility(mAdapter.getList().size()==0?View.VISIBLE:View.GONE);
                mAdapter.notifyDataSetChanged();    
            }
            else if(msg.what == 20007)
            {
            	Log.v(TAG, "I am in ..msg.what => 20007");
            	GetChildrenResponse mResponse = (GetChildrenResponse) msg.obj;
            	// A null response or an empty child list leaves PARAM_STUDENT unset and starts no
            	// history fetch.
            	if(mResponse == null){
            		Log.v(TAG, "I am in ..mResponse is null ");
            	}else{
            		List<Student> items = mResponse.getItems(); 
                	if(items != null && items.size() > 0){	
                		Log.v(TAG, "I am in ..items.size > 0");
                		PARAM_STUDENT = items.get(0); //默认取第1个
                		loadData();
                	}
            	}
         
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
	
	/** 家长 向服务器请求获得当前登陆者的孩子信息 */

	private class GetStudentFormServerTask extends AsyncTask {
		/**
		 * Sends the role's school, user and area values to the children request. It fills in 20007
		 * with the parsed response, which may be null, or -1 with the AppException. The finally
		 * block sends the message even when the request throws.
		 */
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			Message m = handler.obtainMessage();
		
			try {
				Map<String, Object> param = new HashMap<String, Object>();			
				param.put("schoolId", currentRole.getSchoolId());
				param.put("userId", currentRole.getUserId());
				param.put("areaAbb", currentRole.getAreaAbb());
				String json = ApiClient.getChildrenRequest(aContext, param);				
				// Also kept in a field, while the message carries the same object to the handler.
				cmd_20007_response =  HttpManager.jsonParse(json, GetChildrenResponse.class);
				if(cmd_20007_response != null && cmd_20007_response.getItems() != null){
					Log.e(TAG,  "返回学生数为:"+cmd_20007_response.getCount());
					for(Student s : cmd_20007_response.getItems()){
						Log.e(TAG,  s.toString());
					}
				}
				m.what = 20007;
				m.obj = cmd_20007_response;	
				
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
	
	
	/** 获取评语历史记录 */

	private class GetStudentCommentHistoryTask extends AsyncTask {
		/**
		 * Reads PARAM_STUDENT, updateTime, isPull and pageSize on the background thread when it
		 * runs. It then sends them with the role's school, user, area and type.
		 */
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			Message m = handler.obtainMessage();
			try {					
				
				String json = StudentCommentApi.historyRequest(aContext, PARAM_STUDENT.getId(), updateTime ,isPull, pageSize, currentRole.getSchoolId(), currentRole.getUserId(), currentRole.getAreaAbb(),currentRole.getUserType());
				response =  HttpManager.jsonParse(json, SubmitCommentHistoryResponse.class);
				// The finally block below posts this as message 1, or as -1 if the request or
				// parsing threw an AppException.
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
