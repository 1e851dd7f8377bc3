/*
 * Lists the user's reply messages for the home-school circle. Cached rows from the DAO appear at
 * once. A background request (cmd 10046) then asks for items newer than the first cached item's
 * time and saves them as unread. Its Handler reads them back from the database into the adapter.
 * Tapping a row marks it read and opens SendCommentActivity for a result; result code 3 marks it
 * unread again.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.HomeSchoolCircleMyMessageAdapter;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleMyMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.HomeSchoolCircleMyMessageResponse;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSchoolCircleMyMessageAcitvity extends BaseActivity implements View.OnClickListener{

    private ImageView backBtn;
    private ListView messageListView;
    private HomeSchoolCircleMyMessageAdapter adapter;
    private HomeSchoolCircleMyMessageDao messageDao;
    private HomeSchoolCircleMyMessageResponse listResponse;
    private AsyncTask getMessageTask;
    private ImageView dataEmpty;
    private View refreshLoadingLayout;
    /**
     * Kept across startActivityForResult so that onActivityResult can update the same row.
     */
    private HomeSchoolCircleMyMessage gotoItem;
    /**
     * GOTO_COMMENT is the request code and GOTO_COMMENT_OK is a result code; both equal 2, but
     * they are compared against different values.
     */
    private static int GOTO_COMMENT = 2;
    private static int GOTO_COMMENT_OK = 2;
    private static int GOTO_COMMENT_BAD = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_school_circle_my_message_activity);
        initView();
        loadData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 only redraws, because the row was already saved as read on tap. Result 3
        // restores unread and saves it. Any other result changes nothing.
        if(requestCode == GOTO_COMMENT){
	    	if(resultCode == GOTO_COMMENT_OK){
	            adapter.notifyDataSetChanged();
	    	}else if(resultCode == GOTO_COMMENT_BAD){
	    		gotoItem.setIsRead(0);
	    		messageDao.update(gotoItem, userId, userType);
	            adapter.notifyDataSetChanged();
	    	}
	    }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
    	
		// Redraws the list on every return to this screen, so read states changed elsewhere are
		// shown.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
    
    private void initView(){
        backBtn = (ImageView) findViewById(R.id.home_school_circle_my_message_btnBack);
        backBtn.setOnClickListener(this);
        messageDao = new HomeSchoolCircleMyMessageDao(aContext);
        messageListView = (ListView) findViewById(R.id.home_school_circle_my_message_list);
        adapter = new HomeSchoolCircleMyMessageAdapter(aContext);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				gotoItem = adapter.getItem(arg2);
		        Bundle bundle= new Bundle();
		        bundle.putInt("circleID",gotoItem.getDynamicId());
		        // The read flag is saved before the comment screen opens, so a result of 3 is
		        // needed to undo it.
		        gotoItem.setIsRead(1);
		        messageDao.update(gotoItem, userId, userType);
		        Intent intent = new Intent();
		        intent.setClass(aContext, SendCommentActivity.class);
		        intent.putExtras(bundle);
		        startActivityForResult(intent, GOTO_COMMENT);
			}
		});
        dataEmpty = (ImageView)findViewById(R.id.data_load_empty);
        refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
        
    }
    
    private void loadData(){
    	// Cached rows are shown first; the loading layout stays visible until the network result
    	// arrives.
    	List<HomeSchoolCircleMyMessage> list = messageDao.queryReplyList(userId, userType);
    		adapter.appendToList(list);
    		adapter.notifyDataSetChanged();
    		
    	refreshLoadingLayout.setVisibility(View.VISIBLE);
    	loadDataFromNet();
    }
    
    private void loadDataFromNet(){
    	
    	
    	// Created on the main thread inside loadDataFromNet, so the UI updates below run there.
    	Handler handler = new Handler(){
    		 @Override
    	     public void handleMessage(Message msg) {
    			 if(msg.what == 1){
    				 refreshLoadingLayout.setVisibility(View.GONE);
    				 String time = "";
        			 // If the adapter is still empty, the whole cached list is loaded. Otherwise,
        			 // rows that queryByTime returns for the first item's time with flag 1 are put
        			 // at the top.
        			 HomeSchoolCircleMyMessage data = adapter.getFirstItem();
        			 if(data != null){
        				 time = data.getDateTime(); 
        			 }
        			 if(adapter.getCount() < 1){
        				 List<HomeSchoolCircleMyMessage> list = messageDao.queryReplyList(userId, userType);
        				 adapter.appendToList(list);
        			 }else{
        				 List<HomeSchoolCircleMyMessage> list = messageDao.queryByTime(userId, userType, time, 1);
        				 adapter.appendToTopList(list);
        			 }
    				 adapter.notifyDataSetChanged();
    				 // The empty-data image appears only when no rows are left after the merge.
    				 if(adapter.getCount() > 0){
    					 dataEmpty.setVisibility(View.GONE);
    				 }else{
    					 dataEmpty.setVisibility(View.VISIBLE);
    				 }
    			 }else if(msg.what == -1){
    				 AppException exception = (AppException) msg.obj;
    				 AppException.makeToast(aContext, exception);
    			 }
    		 }
    	};
    	
    	getMessageTask  = new AsyncTask(){
    		 @Override
             protected Object doInBackground(Object... args) {
    			 // Obtained before the try, so the finally block always sends it, even after an
    			 // AppException.
    			 Message msg = handler.obtainMessage();
    			 try {
    				 HomeSchoolCircleApi api = new HomeSchoolCircleApi();
    				 String time = "";
    				 // With no items, time stays empty and the request sends an empty updateTime.
    				 HomeSchoolCircleMyMessage item = adapter.getFirstItem();
    				 if(item != null){
    					 time = item.getDateTime();
    				 }
    				 Map<String,Object> params = new HashMap<String,Object>();
    				 params.put("cmd", "10046");
    				 params.put("updateTime", time);
    				 String responeBody = api.myMessageListRequest(aContext,params);
				    listResponse = HttpManager.jsonParse(responeBody, HomeSchoolCircleMyMessageResponse.class);
				    msg.what = 1;
				    msg.obj = listResponse;
				    List<HomeSchoolCircleMyMessage> list = listResponse.getItems();
				    if(list != null && list.size() > 0){
				    	for(int i = 0; i < list.size(); i++){
				    		HomeSchoolCircleMyMessage myMessage = list.get(i);
				    		// Every fetched item is stored as unread (0); a tap later turns it to
				    		// 1.
				    		myMessage.setIsRead(0);
				    	}
				    	// The Handler shows rows read back from the database, not the parsed
				    	// response itself.
				    	messageDao.insert(list, userId, userType);
				    }
				    
    			} catch (AppException e) {
    				e.printStackTrace();
    				msg.what = -1;
    				msg.obj = e;
    			}finally{
    				
    				handler.sendMessage(msg);
    			}
     			return null;
    		 }
    		
    	};
    	
    	getMessageTask.execute();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_school_circle_my_message_btnBack:
            finish();
            break;
        }
    }
    
    

}
