/*
 * A screen where the user picks students, a rank and comment text, then posts the comment to the
 * server. On creation it builds the views and starts a background task that fetches comment
 * templates; each template becomes a radio button that fills the text box. The chosen receivers
 * come back from a chooser screen through the shared AppContext.appBundle and are flattened into
 * comma-joined id and name strings. submit validates the input, shows a progress dialog and runs a
 * background request whose outcome is posted to handler on the UI thread.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.StudentCommentSpinnerRankAdapter;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.StudentCommentSelecter;
import cn.teltaren.xxt.db.bean.StudentCommentSpinnerRankBean;
import cn.teltaren.xxt.db.bean.StudentCommentTemplate;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.StudentCommentApi;
import cn.teltaren.xxt.net.response.StudentCommentTemplateResponse;
import cn.teltaren.xxt.net.response.SubmitCommentSubmitResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubmitCommentActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = SubmitCommentActivity.class.getSimpleName();
	/**
	 * 发送需要的参数
	 */
	String m_PARAMS_StudentIds="";
	/**
	 * Stays empty until parseReceiver finds selected students, and submit uses that emptiness to
	 * refuse sending.
	 */
	String m_PARAMS_StudentNames="";
	String m_PARAMS_Comment="";
	/**
	 * 0 means no rank has been picked yet; changeRank sets it to a value from 1 to 5, and submit
	 * refuses 0.
	 */
	private int m_PARAMS_Rank = 0;
	
	private ImageView btn_back;
	private Button btn_send,btn_show_template;
	private TextView student_comment_spinner_rank_text;
	private LinearLayout student_comment_spinner_rank;
	
	
	/**接收者*/
	private TextView student_comment_receiver_students;
	
	
	/** bottom*/
	private ScrollView mScrollView; 
	private RadioGroup mBottomGroup; 
	private EditText mContent;
	private TextView tvWordCount;
	/**
	 * afterTextChanged enforces this limit by restoring the previous text, not by cutting the new
	 * text short.
	 */
	private final static int MAX_WORD_NUM = 250;
	/**
	 * Request code for the student chooser; onActivityResult matches it as the literal 1.
	 */
	private final static byte CHOOSE_STUDENT = 1;
	
	/**
	 * 模板数据
	 */
	private List<StudentCommentTemplate> mBottomList;
	/**
	 * Set in onActivityResult from AppContext.appBundle and then passed to parseReceiver.
	 */
	private List<StudentCommentSelecter> mGroupSelecterList;
	/**
	 * Rank entries, filled once when the rank popup is first built; their order matches the grid
	 * positions that changeRank receives.
	 */
	private List<StudentCommentSpinnerRankBean> mCenterLit;
	

	/**
	 * Built on the first rank click and reused afterwards, so loadStudentCommentRank runs only
	 * once.
	 */
	private PopupWindow rankPopupWindow;
	
	//发送点评的进度Dialog
	private ProgressDialog mSendingDialog;
	
	/**
	 * Written on the background thread by the template task; if no request succeeds it stays null
	 * and the task returns null.
	 */
	private StudentCommentTemplateResponse response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_submit);
		
		// initView must run before loadDate, because the task's onPostExecute uses mBottomList and
		// mBottomGroup, which initView sets up.
		initView();
		loadDate();
		
		
	}


	/**
	 * Starts GetStudentCommentTemplateTask; the templates reach the UI thread in onPostExecute.
	 */
	public void loadDate(){
		new GetStudentCommentTemplateTask().execute();
	}
	
	public void initView(){
		
		mBottomList = new ArrayList<StudentCommentTemplate>();
		mCenterLit = new ArrayList<StudentCommentSpinnerRankBean>();
		
		//评语级别(表扬...)
		student_comment_spinner_rank= (LinearLayout)findViewById(R.id.student_comment_spinner_rank);
		student_comment_spinner_rank_text= (TextView)findViewById(R.id.student_comment_spinner_rank_text);
		
		student_comment_spinner_rank.setOnClickListener(this);
		

		//接收者(点评对象)
		student_comment_receiver_students = (TextView) findViewById(R.id.student_comment_receiver_students);
		student_comment_receiver_students.setOnClickListener(this);
		
		//评语
		mScrollView = (ScrollView)findViewById(R.id.student_comment_bottom_scrollview);
		mBottomGroup = (RadioGroup)findViewById(R.id.student_comment_bottom_group);
		tvWordCount = (TextView) findViewById(R.id.message_word_count);
		mContent = (EditText)findViewById(R.id.student_comment_edit_content);
		// Calls UIUtil.setSkin with true on press and false on release; returning false lets the
		// EditText still handle the touch, so focus and the cursor keep working.
		mContent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});
		mContent.addTextChangedListener(new TextWatcher() {
			// Snapshot taken before each edit, so an edit that goes past MAX_WORD_NUM can be
			// undone.
			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with 250 characters typed, pasting 5 more gives 255, so the
				// 250-character snapshot is restored and a toast is shown; that setText re-enters
				// this watcher, and the nested call sees 250 and updates the counter.
				int count = s.length();
				if (count <= MAX_WORD_NUM) {
					tvWordCount.setText(count + "");
				} else {
					mContent.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "消息不可超过250字符");
				}
			}
		});
		
		
		/** 返回*/
		btn_back=(ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		/** 发布*/
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		/** 显示/隐藏评语模板*/
		btn_show_template = (Button)findViewById(R.id.btn_show_template);
		btn_show_template.setOnClickListener(this);
		
	}
	
	
	/**
	 * The checks run in order: receivers, then text, then rank. The first failure shows a toast
	 * and returns before any dialog or request is made.
	 */
	private void submit(){
		 m_PARAMS_Comment = mContent.getText().toString();
		 
		 if (StringUtil.isNulOrBlank(m_PARAMS_StudentNames)) {
			 UIUtil.showToast(aContext, "请选择点评对象..");
			 return;
		 }
		 
		 if (StringUtil.isNulOrBlank(m_PARAMS_Comment)) {
			 UIUtil.showToast(aContext, "评语不能为空");
			 return;
		 }
		 if (m_PARAMS_Rank == 0) {
			 UIUtil.showToast(aContext, "请选择评级..");
			 return;
		 }
		 
		 // The dialog is created before the task starts, so handler always has a dialog to
		 // dismiss.
		 mSendingDialog = ProgressDialog.show(SubmitCommentActivity.this, null, "点评发送中...", true, false);
		 mSendingDialog.setCancelable(true);
		 mSendingDialog.setCanceledOnTouchOutside(false);
		 
		 AsyncTask<Object, Object, Object> sendTask = new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					// The message is obtained first and sent in the finally block whatever
					// happens: what is 1 with the parsed response, or -1 with the caught
					// AppException.
					Message msg = handler.obtainMessage();
					try{
						String responeBody = StudentCommentApi.sendRequest(aContext, m_PARAMS_StudentIds, m_PARAMS_StudentNames, m_PARAMS_Comment, m_PARAMS_Rank);
						SubmitCommentSubmitResponse response;
						response = HttpManager.jsonParse(responeBody, SubmitCommentSubmitResponse.class);
						
						msg.what = 1;
						msg.obj = response;
					}catch(AppException e){
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						return null;
					}finally{
						handler.sendMessage(msg);
					}
					return null;
				}
			};
			sendTask.execute();
	}

	/*构建评级列表*/
	public void loadStudentCommentRank(){
		//评语级别(表扬...)
		StudentCommentSpinnerRankBean st1 = new StudentCommentSpinnerRankBean();
		// setId holds a drawable resource id; setValue is the rank number that changeRank copies
		// into m_PARAMS_Rank.
		st1.setId(R.drawable.level1);
		st1.setValue(1);
		st1.setText("[表扬]");
		
		StudentCommentSpinnerRankBean st2 = new StudentCommentSpinnerRankBean();
		st2.setId(R.drawable.level2);
		st2.setValue(2);
		st2.setText("[注意]");
		
		StudentCommentSpinnerRankBean st3 = new StudentCommentSpinnerRankBean();
		st3.setId(R.drawable.level3);
		st3.setValue(3);
		st3.setText("[优秀]");
		
		StudentCommentSpinnerRankBean st4 = new StudentCommentSpinnerRankBean();
		st4.setId(R.drawable.level4);
		st4.setValue(4);
		st4.setText("[中等]");
		
		StudentCommentSpinnerRankBean st5 = new StudentCommentSpinnerRankBean();
		st5.setId(R.drawable.level5);
		st5.setValue(5);
		st5.setText("[加油]");
		

		// The order of adding fixes the grid order: position 0 holds value 1, and so on up to
		// position 4, which holds value 5.
		mCenterLit.add(st1);
		mCenterLit.add(st2);
		mCenterLit.add(st3);
		mCenterLit.add(st4);
		mCenterLit.add(st5);
	}

	
	/**
	 * Toggles the template list; it is also called after a template is picked, which hides the
	 * list again.
	 */
	public void show_hide(){
		int visibility= mScrollView.getVisibility();
		if(visibility==View.GONE){
			mScrollView.setVisibility(View.VISIBLE);
		}else{
			mScrollView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * position indexes mCenterLit; for example, position 2 shows [优秀] and sets the rank to 3.
	 */
	private void changeRank(int position) {
		student_comment_spinner_rank_text.setText(mCenterLit.get(position).getText());
		m_PARAMS_Rank = mCenterLit.get(position).getValue();//传服务器的值
	}

	
	/**
	 * Builds the rank grid popup on the first call and only shows it on later calls;
	 * loadStudentCommentRank is called inside the build branch so the entries are never added
	 * twice.
	 */
	private void showRankPopupWindow(View parentView)
	{
		if (null == rankPopupWindow)
		{

			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.student_comment_submit_popup_window, null);
			GridView actionGroupList = (GridView) view.findViewById(R.id.actionGroupList);
			StudentCommentSpinnerRankAdapter groupAdapter = new StudentCommentSpinnerRankAdapter(aContext);
			actionGroupList.setAdapter(groupAdapter);

			
			// 准备下拉菜单的数据
			loadStudentCommentRank();
			
			groupAdapter.appendToList(mCenterLit);
			groupAdapter.notifyDataSetChanged();
			
			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (null != rankPopupWindow)
					{
						rankPopupWindow.dismiss();
					}
					changeRank(position);
				}
			});

			// The popup is as wide as the clicked row, so while the row width stays the same, xPos
			// below is 0 and the popup lines up under the row.
			rankPopupWindow = new PopupWindow(view, parentView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			rankPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			// Focusable and outside-touchable, together with a background drawable, let a touch
			// outside the popup or the back key dismiss it.
			rankPopupWindow.setFocusable(true);
			rankPopupWindow.setOutsideTouchable(true);
			rankPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		int xPos = parentView.getWidth() - rankPopupWindow.getWidth();
		rankPopupWindow.showAsDropDown(parentView, xPos, 0);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			finish();
			break;
		case R.id.btn_send:
			submit();
			break;
		case R.id.student_comment_receiver_students://接收者选择
		{
            // The result is handled in onActivityResult under CHOOSE_STUDENT.
            Intent mIntent = new Intent(aContext, ChooseStudentV1_0_0Activity.class);
            startActivityForResult(mIntent, CHOOSE_STUDENT);
			break;
		}
			
			
		case R.id.student_comment_spinner_rank:
			showRankPopupWindow(student_comment_spinner_rank);
			
			break;
		case R.id.btn_show_template:
			show_hide();
			break;
			
		}
	}
	
	/**
	 * Passed unchanged to templateRequest; no code in this class assigns it.
	 */
	String updateTime = "";
	
	// 从服务器获取模板
	private class GetStudentCommentTemplateTask extends AsyncTask<Void, Void, List<StudentCommentTemplate>>{

		@Override
		protected List<StudentCommentTemplate> doInBackground(Void... params) {
			
			Log.v(TAG, "doInBackground");
			// An AppException is only printed; the returned list then depends on response, which
			// is null if no request has succeeded.
			try {
				String responseBody = StudentCommentApi.templateRequest(aContext, updateTime);
				response = HttpManager.jsonParse(responseBody, StudentCommentTemplateResponse.class);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return response == null ? null : response.getItems();
		}

		@Override
		protected void onPostExecute(List<StudentCommentTemplate> items) {
			Log.v(TAG, "onPostExecute");
			// bindBottomButton runs even when nothing arrived, so the group is still cleared and
			// rebuilt from mBottomList.
			if (items != null && items.size() != 0) {
				mBottomList.addAll(items);
			}
			bindBottomButton();
			super.onPostExecute(items);
		}
		
	}
	
	/**
	 * Creates one radio button per template, labelled with the type and then the content;
	 * removeAllViews first prevents duplicate buttons on a repeated call.
	 */
	private void bindBottomButton(){
        mBottomGroup.removeAllViews();
        if (mBottomList != null) {
        	LayoutInflater inflater = LayoutInflater.from(this);
            for (final StudentCommentTemplate item : mBottomList) {
                RadioButton button = (RadioButton)inflater.inflate(R.layout.student_comment_radiobutton_bottom_item, mBottomGroup, false);
                button.setText(item.getType() + " " + item.getContent());
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						KeyboardUtility.closeKeyboard(aContext);
						// Both the newly checked and the unchecked button close the keyboard; only
						// the checked one replaces the whole text box with its template and hides
						// the list.
						if(isChecked){
							mContent.setText(item.getContent());
							show_hide();
						}
						
					}
				});
                mBottomGroup.addView(button);
            }
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the previous receivers and label unchanged.
        if (resultCode != RESULT_OK) {
            Log.e(TAG, "resultCode != this.RESULT_OK");
            return;
        }
        switch (requestCode) {
            case 1:{
                // The chooser hands the list over through the shared AppContext.appBundle;
                // removing the key afterwards stops a later result from reusing a stale list.
                mGroupSelecterList = (List<StudentCommentSelecter>)AppContext.appBundle.get("groupSelecterList");
                AppContext.appBundle.remove("groupSelecterList");
                
                //学生名称/id
                parseReceiver(mGroupSelecterList);
                break;
            }
        }
    }
	
	/**
	 * Builds two outputs from one pass: comma-joined ids and names for the server, and a
	 * semicolon-joined label for the screen.
	 */
	private void parseReceiver(List<StudentCommentSelecter> mGroupSelecterList){
       
	   StringBuffer sb_text = new StringBuffer();
	   StringBuffer sb_name = new StringBuffer();
	   StringBuffer sb_ids = new StringBuffer();
       for (StudentCommentSelecter selecter : mGroupSelecterList) {
    	   
	        /***
	         * 学生名称/id
	         */
        	 if(selecter.getSelectedStudents() != null && selecter.getSelectedStudents().size() > 0){
	        	 	for(Student student: selecter.getSelectedStudents()){
	        	 		// Each student adds a trailing comma, and the last one is stripped after
	        	 		// the loop; for example, ids 7 and 9 give "7,9," and then "7,9".
	        	 		sb_ids.append(student.getId()).append(",");
		        	 	sb_name.append(student.getName()).append(",");
	        	 	}
        	}
        	
    	   /***
    	    * 班级——>班级名字 , 学生——>学生名字
    	    */
           // The label stops growing once it passes 100 characters.
           if (selecter.getSelectedCount() > 0 && sb_text.length() <= 100) {
               // A fully selected class is shown by its class name instead of each student's name;
               // the trailing semicolon is kept in the label.
               if (selecter.isSelectedAll()) {
            	   sb_text.append(selecter.getClassItem().getName()).append(";");
               } else {
                   for (Student student : selecter.getSelectedStudents()){
                	   sb_text.append(student.getName()).append(";");
                   }
               }
           }
       }
       
       // Only the id buffer is tested: ids and names are appended in pairs, so a non-empty id
       // buffer means the name buffer also ends with a comma to strip.
       if(!StringUtil.isEmpty(sb_ids.toString())){
    	   m_PARAMS_StudentIds = sb_ids.deleteCharAt(sb_ids.lastIndexOf(",")).toString();
    	   m_PARAMS_StudentNames = sb_name.deleteCharAt(sb_name.lastIndexOf(",")).toString();
       }else{
    	   m_PARAMS_StudentIds = "";
    	   m_PARAMS_StudentNames = "";
       }
       
       
       
       if(!StringUtil.isEmpty(sb_text.toString())){
    	   student_comment_receiver_students.setText("点评对象:"+sb_text);
       }else{
    	   // When no class or student is selected, the label is cleared.
    	   student_comment_receiver_students.setText(null);
       }
	}
	
	
	/**
	 * Created as a field, so it is bound to the UI thread's looper; handleMessage therefore runs
	 * there and may touch views.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including what values that neither branch below
			// matches.
			mSendingDialog.dismiss();
			if(msg.what==1){
				SubmitCommentSubmitResponse response = (SubmitCommentSubmitResponse)msg.obj;
				if(response.getResultState()==ResultState.SUCCESS){
					UIUtil.showToast(aContext, "发送成功");
					KeyboardUtility.closeKeyboard(aContext);
					// This Intent is only the result data handed back to the caller.
					Intent data = new Intent(aContext, StudentCommentListActivity.class);    
					setResult(RESULT_OK, data);    
					// The screen finishes with RESULT_OK only when the server accepted the comment.
					finish();
				}else{
					String msgInfo = response.getResultMsg();
					Toast.makeText(aContext, msgInfo, Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == -1){
					// AppException.makeToast shows the failure to the user.
					AppException e = (AppException)msg.obj;
				AppException.makeToast(aContext, e);
			}
		}	
	};
}
