/*
 * Places a voice call request for a contact passed in by the caller and first shows the caller's
 * monthly call quota. onCreate reads the contact, shows it as the first list row and fetches the
 * quota; the call button stays disabled until that fetch succeeds. The user may add more receivers
 * through ChooseReceiverActivity, which rebuilds the list with the original contact first.
 * Pressing call guards against double submission with isSending, sends a GET to the contact's
 * getDialReq URL in the background, and mHandler reports the outcome on the UI thread.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.CTDListAdapter;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ContactsApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.CTDMealResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.ChooseReceiverActivity;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：CTD 语音拨号页面
 * 
 */
public class CTDActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView title, tvTimeContent;
	private ImageView btn_back,line;
	private TextView add;

	private Bundle bundle;

	/**
	 * Request code for the receiver picker, matched in onActivityResult.
	 */
	private static final byte CHOOSE_RECEIVER = 1;// 选择接收者
	private ProgressDialog mSendingDialog;
	
	private CTDListAdapter adapter;
	private ListView listview;
	
	private TextView ctd_call;

	/**
	 * True from the moment the call button is pressed until mHandler gets a result or the dialog
	 * is cancelled; while it is set, further presses only show a toast.
	 */
	private boolean isSending;
	
	/**
	 * Contact supplied by the launching screen; it always stays the first adapter row and supplies
	 * the dial request URL.
	 */
	Contact selectedobject;  //传入的对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctd_list_activity);
		initClass();
		initView();
		getCtdMeal(); //获取配额请求
	}

	private void initClass() {
		bundle = this.getIntent().getExtras();
		 // The launching intent must carry extras with a Contact parcelable under "object",
		 // because bundle is dereferenced without a check.
		 selectedobject=(Contact)bundle.getParcelable("object");  //点击的通讯录对象
	}

	private void initView() {
		title = (TextView) this.findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		line = (ImageView) this.findViewById(R.id.line);
		add = (TextView) this.findViewById(R.id.add);
		tvTimeContent = (TextView) this.findViewById(R.id.ctd_tv_time_content);

		btn_back.setOnClickListener(this);
		
		add.setOnClickListener(this);
		ctd_call = (TextView) this.findViewById(R.id.ctd_call);
		ctd_call.setOnClickListener(this);
		// Disabled with the inactive background until getCtdMeal succeeds, so a call cannot be
		// placed before the quota has been shown.
		ctd_call.setEnabled(false);
		ctd_call.setBackgroundResource(R.drawable.login_btn_s);
		
		
		adapter = new CTDListAdapter(aContext, this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);
		
		adapter.appendToList(selectedobject);
		adapter.notifyDataSetChanged();

	}

	

	//获取CTD配额
	private void getCtdMeal() {
		// Returns either the parsed response or the caught AppException as one Object, and
		// onPostExecute tells them apart with instanceof on the UI thread.
		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				try {
					
					String responeBody = ContactsApi.getCTDMeal(aContext);
					CTDMealResponse response = HttpManager.jsonParse(
							responeBody, CTDMealResponse.class);
					result = response;
				} catch (AppException e) {
					result= e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {

				if (result instanceof AppException) {
					AppException.makeToast(aContext, (AppException) result);
					// On failure the quota text is hidden and the call button stays disabled, so
					// no call can be started from this screen.
					tvTimeContent.setVisibility(View.GONE);
				} else {
					CTDMealResponse ctdMeal = (CTDMealResponse) result;
					// Used time is the package total minus the remainder, for example 100 and 30
					// give 70 minutes used and 30 left.
					int elapsedTime = ctdMeal.getPackageTime() - ctdMeal.getRemainTime();
					System.out.println("getPackageTime == "+ctdMeal.getPackageTime());
					System.out.println("getRemainTime == "+ctdMeal.getRemainTime());
					String min = "分钟";
					String time = String.valueOf(elapsedTime) + min;
					String remainTime = String.valueOf(ctdMeal.getRemainTime()) + min;
					// When nothing is left, a plain fee notice replaces the used/remaining
					// figures.
					if(ctdMeal.getRemainTime()<=0){
						tvTimeContent.setText("您本月的免费通话时长已用完，本次通话，拨打市话按0.15元/分钟，长途按0.3元/分钟的资费收取。是否继续？");
						tvTimeContent.setTextColor(Color.parseColor("#555555"));
					}else{
						String timeTxt = "<font color='#555555'>您本月已用CTD免费通话时长:</font><font color='#ff9046'>"+time+"</font>\t\t" +
								"<font color='#555555'>剩余时长:</font><font color='#ff9046'>"+remainTime+"</font><font color='#555555'>，是否继续!</font>";
						tvTimeContent.setText(Html.fromHtml(timeTxt));
					}
					ctd_call.setEnabled(true);
					ctd_call.setBackgroundResource(R.drawable.login_btn_n_jz);
				}
			}

		};
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.add:
			// userType 2 switches to the parent skin before the picker opens.
			if (userType == 2) {
				UIUtil.setJiaZhangSkin(this);
			}
			Intent intent = new Intent(aContext, ChooseReceiverActivity.class);
			CTDActivity.this.startActivityForResult(intent, CHOOSE_RECEIVER);
			break;
		case R.id.ctd_call:
			sendMessage();
			break;
		case R.id.ctd_call_no:
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	/**
	 * 页面跳转返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_RECEIVER:
				@SuppressWarnings("unchecked")
				List<ContactSelecter> mGroupSelecterList = (List<ContactSelecter>) AppContext.appBundle
						.get("groupSelecterList");
				AppContext.appBundle
						.remove("groupSelecterList");
				// Unlike the sharing screen, a fully selected group is expanded into its member
				// contacts, and phone is copied as well, because the list needs individual
				// numbers.
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				for (ContactSelecter selecter : mGroupSelecterList) {
					if (selecter.isSelectedAll()) {
						if(selecter.getContacts()!=null){
						  for (Contact contactItem : selecter.getContacts()) {
							   Contact contact = new Contact();
								contact.setContactId(contactItem.getContactId());
								contact.setContactName(contactItem.getContactName());
								contact.setContactType(contactItem.getContactType());
								contact.setPhone(contactItem.getPhone());
								contactList.add(contact);
						   } 
						}
						
					} else {					
						if (selecter.getSelectedContacts() != null) {
							for (Contact contactItem : selecter
									.getSelectedContacts()) {
								Contact contact = new Contact();
								contact.setContactId(contactItem
										.getContactId());
								contact.setContactName(contactItem
										.getContactName());
								contact.setContactType(contactItem
										.getContactType());
								contact.setPhone(contactItem
										.getPhone());
								contactList.add(contact);
							}
						}
					}
				}
				
				// Rebuilds the list from scratch each time, so picking again replaces the earlier
				// additions instead of stacking them; the original contact is put back first.
				adapter.clear();
				adapter.appendToList(selectedobject);
				adapter.appendToList(contactList);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	
	
	/** 发送 */ 
	private void sendMessage() {
		if (isSending) {
			UIUtil.showToast(aContext, "正在发送");
		} else {
			isSending = true;
			// The cancelable dialog only resets isSending; the background request keeps running,
			// and its result still reaches mHandler.
			mSendingDialog = ProgressDialog.show(this, null, "正在请求中...", true,
					true);
			mSendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isSending = false;
				}
			});

			Map<String, Object> params = new HashMap<String, Object>();

			// The adapter's current rows are packed under "items".
			params.put("items", adapter.getList());
			
			callCTD(params, currentRole.getphone());
		}
	}
	

	/** 发起CTD通讯 */
	private void callCTD(final Map<String, Object> params,
			final String phone) {
		AsyncTask sendContentTask = new AsyncTask() {
			@SuppressWarnings("finally")
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = mHandler.obtainMessage();
				String responeBody = null;
				BaseResponse response = null;
				try {
					Map<String, Object> map = new HashMap<String, Object>();
	    			// The request goes to the URL carried by the original contact, with an empty
	    			// parameter map.
	    			responeBody = HttpManager.httpGet(selectedobject.getDialReq(),map);
					response = HttpManager.jsonParse(responeBody,
							BaseResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					// Sent from finally, so mHandler always gets exactly one message, including
					// when the catch branch returns early.
					mHandler.sendMessage(msg);
				}
				return null;
			}
		};
		sendContentTask.execute();
	}



	/**
	 * Success closes the screen after the toast; failure keeps it open and clears isSending so the
	 * user can press call again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				mSendingDialog.dismiss();
				isSending = false;
				BaseResponse obj = (BaseResponse) msg.obj;
				UIUtil.showToast(aContext, "语音拨号创建成功，请留意稍后电话!");
				finish();
			} else if (msg.what == -1) {
				mSendingDialog.dismiss();
				isSending = false;
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
		}
	};

}
