/*
 * Full-window share menu for one item described by the intent extras. The chat button opens
 * ChooseReceiverActivity, and its selection returns through AppContext.appBundle to become group
 * and contact lists in sendMessage. The circle button either forwards public messages (fromType 3)
 * to SendPublicMessageActivity or asks for a scope and shares with null params. The more button
 * hands title and content to the system share sheet. Both server paths meet in sharePublicMsg,
 * which uses isSending to allow one request at a time, runs ShareApi on an AsyncTask and closes
 * the popup from a main-thread Handler.
 */
package cn.teltaren.xxt.ui.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ShareApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.homeschoolcircle.SendPublicMessageActivity;
import cn.teltaren.xxt.ui.message.ChooseReceiverActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopup extends BaseActivity implements View.OnClickListener{
	public static final String FROMTYPE = "fromType";
	public static final String ID = "Id";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	private Button mBtnShareChatroom,mBtnShareHomeschoolcircle,mBtnShareMore,mBtnCancel;
	private LinearLayout mLayout;
	private ProgressDialog mSendingDialog;
	private Bundle bundle;
	/**
	 * Set when a request starts. It is cleared by the result handler, by cancelling the progress
	 * dialog, or by an empty receiver list, and it blocks a second request while true.
	 */
	private boolean isSending;
	private int fromType,Id;
	private String title,content;
	/**
	 * Scope code picked in selectHomeSchoolType. Chat shares never set it, so they send 0 unless a
	 * scope was picked earlier.
	 */
	private int jxqType;
	private List<String> jxqNameList;
	private List<Integer> jxqTypeList;
	private List<ContactSelecter> mGroupSelecterList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_share);
		
		// The extras bundle and each key are optional. Missing ints stay 0 and missing
		// strings stay null.
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(FROMTYPE)) {
			fromType = bundle.getInt(FROMTYPE);
		}
		if (bundle != null && bundle.containsKey(ID)) {
			Id = bundle.getInt(ID);
		}
		if (bundle != null && bundle.containsKey(TITLE)) {
			title = bundle.getString(TITLE);
		}
		if (bundle != null && bundle.containsKey(CONTENT)) {
			content = bundle.getString(CONTENT);
		}
		
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		mBtnShareChatroom=(Button) findViewById(R.id.alert_dialog_btn_share_chatroom);
		mBtnShareHomeschoolcircle=(Button) findViewById(R.id.alert_dialog_btn_share_homeschoolcircle);
		mBtnShareMore=(Button) findViewById(R.id.alert_dialog_btn_share_more);
		mBtnCancel=(Button) findViewById(R.id.alert_dialog_btn_cancel);
		
		mLayout=(LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		// swallow clicks on the dialog body so they don't close the popup
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mBtnCancel.setOnClickListener(this);
		mBtnShareChatroom.setOnClickListener(this);
		mBtnShareHomeschoolcircle.setOnClickListener(this);
		mBtnShareMore.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.alert_dialog_btn_cancel:
				// Only cancel, the fromType 3 branch and the more button close the popup right
				// away. The other two buttons keep it open until their request returns, and it
				// also stays open if the user backs out of the picker or the scope dialog.
				finish();
				break;
			case R.id.alert_dialog_btn_share_chatroom:
				// Request code 1 is matched by case 1 in onActivityResult, and an empty Bundle is
				// passed as the extras.
				IntentUtil.startActivityForResult(SharePopup.this, ChooseReceiverActivity.class, 1, new Bundle());
				break;
			case R.id.alert_dialog_btn_share_homeschoolcircle:
				// A public message is shared to a circle through its own screen (scope and words).
				if (fromType == 3) {
					Intent intent = new Intent(this, SendPublicMessageActivity.class);
					intent.putExtra(SendPublicMessageActivity.TITLE, title);
					intent.putExtra(SendPublicMessageActivity.URL, content);
					intent.putExtra(SendPublicMessageActivity.MSGID, Id);
					startActivity(intent);
					// Breaking here skips the scope dialog, so public messages never go through
					// sharePublicMsg from this popup.
					finish();
					break;
				}
				selectHomeSchoolType();
				break;
			case R.id.alert_dialog_btn_share_more:
				finish();
				IntentUtil.shareTextToSystem(this, title, content);
				break;
			default:
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the popup open with nothing sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 发群聊
				case 1:
					// The picker returns its selection through the app-wide appBundle rather than
					// the result intent. The entry is removed straight away so a later share
					// cannot reuse a stale selection.
					mGroupSelecterList = (List<ContactSelecter>) AppContext.appBundle
							.get("groupSelecterList");
					AppContext.appBundle.remove("groupSelecterList");
					
					sendMessage(2);
					break;
			}
		}
	}
	
	/**
     * 发送内容
     */
    private void sendMessage(int ToType) {
        // When nothing is chosen, a toast is shown and the flag is reset without starting a
        // request; the popup stays open.
        if (mGroupSelecterList == null || mGroupSelecterList.isEmpty()) {
            UIUtil.showToast(this, "请选择接收人");
            isSending = false;
            return;
        }

        List<ContactGroup> groupList = new ArrayList<ContactGroup>();
        List<Contact> contactList = new ArrayList<Contact>();

        // group list 和 contact list 组装
        for (ContactSelecter selecter : mGroupSelecterList) {
            // A fully selected group travels as one ContactGroup carrying only its id and type;
            // otherwise each chosen contact is copied with its id, name and type. For example, one
            // full group plus 2 of 5 contacts ticked in another group gives a groupList of 1 and a
            // contactList of 2.
            if (selecter.isSelectedAll()) {
            	ContactGroup cg = new ContactGroup();
                cg.setGroupId(selecter.getGroup().getGroupId());
                cg.setGroupType(selecter.getGroup().getGroupType());
                groupList.add(cg);
            } else {
                //设置联系人
                if (selecter.getSelectedContacts() != null) {
                    for (Contact contactItem : selecter.getSelectedContacts()) {
                        Contact contact = new Contact();
                        contact.setContactId(contactItem.getContactId());
                        contact.setContactName(contactItem.getContactName());
                        contact.setContactType(contactItem.getContactType());
                        contactList.add(contact);
                    }
                }
            }
        }
        // according contact group params
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupIdsItem", groupList);
        params.put("receiverIdsItem", contactList);

        sharePublicMsg(params,ToType);
    }
	
	private void selectHomeSchoolType(){
		jxqTypeList=new ArrayList<Integer>();
		jxqNameList=new ArrayList<String>();
		// userType 1 gets three scopes and everyone else two. Names and codes are added to
		// parallel lists at the same index, so the dialog row maps straight to a code: for
		// userType 1, row 1 gives code 3 and row 2 gives code 2.
		if(userType==1){
			jxqNameList.add("班圈");
			jxqTypeList.add(1);
			jxqNameList.add("校圈");
			jxqTypeList.add(3);
			jxqNameList.add("教师圈");
			jxqTypeList.add(2);
		}else{
			jxqNameList.add("班圈");
			jxqTypeList.add(1);
			jxqNameList.add("校圈");
			jxqTypeList.add(3);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("选择分享范围")
		.setItems(StringUtil.ListToString(jxqNameList),new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	jxqType=jxqTypeList.get(which);
            	// Circle shares send null params, with the chosen jxqType and ToType 1 identifying
            	// the target, while chat shares pass ToType 2.
            	sharePublicMsg(null, 1);
            }  
        })  
        .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            }  
        });  
		Dialog alertDialog = builder.create();  
        alertDialog.show();
	}
	
	private void sharePublicMsg(final Map<String, Object> params,final int ToType){
		// A second tap while a request is pending only shows a toast.
		if (isSending) {
            UIUtil.showToast(this, "正在发送");
        } else {
        	isSending = true;
            // The dialog is cancelable. Cancelling clears isSending but does not stop the task,
            // whose handler still cancels the dialog and finishes the popup when it returns.
            mSendingDialog = ProgressDialog.show(this, null, "正在分享中...", true, true);
            mSendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	isSending = false;
                }
            });

            // The handler is created on the main thread, where both callers of sharePublicMsg run,
            // so handleMessage updates the UI there.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                	isSending = false;
                	mSendingDialog.cancel();
                    // what 1 means the response was parsed, and -1 carries the AppException; the
                    // popup finishes in either case.
                    if (msg.what == 1) {
                    	UIUtil.showToast(SharePopup.this, "分享成功");
                    } else if (msg.what == -1) {
                        AppException.makeToast(SharePopup.this, (AppException) msg.obj);
                    }
                    finish();
                }
            };

            AsyncTask<Object, Object, Object> sendContentTask = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... arg0) {
                    // Message.what starts at 0, and finally sends the message in every case. An
                    // unchecked exception therefore still reaches the handler with what 0, which
                    // closes the popup without a toast.
                    Message msg = handler.obtainMessage();
                    try {
                        // Runs off the main thread and sends the item Id and fromType from the
                        // extras, along with the target type, the current user name and the scope
                        // code.
                        String responeBody = ShareApi.shareRequest(SharePopup.this, params,Id, fromType, ToType, currentRole.getUserName(), jxqType);
                        final BaseResponse response = HttpManager.jsonParse(responeBody, BaseResponse.class);
                        msg.what = 1;
                        msg.obj = response.getResultMsg();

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
            sendContentTask.execute();
        }
	}
}
