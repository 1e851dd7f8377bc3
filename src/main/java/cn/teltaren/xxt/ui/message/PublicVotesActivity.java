/*
 * Shows a web voting page in a WebView and casts the vote natively when the page asks. initView
 * reads url and title from the intent extras, clears session cookies and turns on JavaScript.
 * loadDate exposes this activity to the page as "android" and loads the url through
 * HttpManager.toServer. The page calls invokeNativeMethodByTag, which shows a confirmation dialog
 * on the UI thread; voteOption then posts the vote in the background, and the handler toasts the
 * server's message and reloads the page.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.IOException;

public class PublicVotesActivity extends BaseActivity implements View.OnClickListener{
	
	
	private AsyncTask mAsyncTask;
	WebView webview;
	ImageView backBtn;
	ImageView btn_share;
	WebViewClient mWebClient;
	WebChromeClient mChromeClient;
	/**
	 * Depth counter for the back button; initView sets it to 1 and backPage lowers it.
	 */
	int pageIndex;
	
	private String url = "";  
	private String title = "";
	
	private static final String URL_ROOT = "http://203.0.113.29:3005/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		initView();
		loadDate();
	}
	
	public void loadDate(){
		// Registered before loadUrl so the bridge exists when the loaded page's scripts run.
		webview.addJavascriptInterface(this, "android");  
		webview.loadUrl(HttpManager.toServer(url)); 
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		webview.setWebChromeClient(mChromeClient);
	}
	
	public void initView(){
		Bundle bunde = getIntent().getExtras();
		
		url = bunde.getString("url");
		title = bunde.getString("title");
		
		TextView titleView = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		titleView.setText(title);

		backBtn = (ImageView)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		btn_share = (ImageView)findViewById(R.id.btn_share);
		btn_share.setVisibility(View.GONE);
		pageIndex = 1;
		
		// Session cookies are cleared before the page loads, so it starts without an earlier
		// session.
		CookieManager.getInstance().removeSessionCookie(); 
		mWebClient = new MyWebClinet();
		mChromeClient = new MyWebChromeClient();
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// Above 1, Back asks the page to go back through its own goBackToPrevView script;
			// otherwise it closes the screen.
			if(pageIndex>1){
				backPage();
			}else{
				finish();	
			}
		}
	}
	 private class MyWebChromeClient extends WebChromeClient{
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	            return super.onJsAlert(view, url, message, result);
	        }
	    }
	 
	private class MyWebClinet extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens in this same WebView; returning true tells the WebView the load was
			// handled here.
			view.loadUrl(url);
			return true;
		}

	}
	
	//投票的方法
	@JavascriptInterface
	public void invokeNativeMethodByTag(final int id,final int detailId){
		// JavaScript bridge calls arrive on a background thread, so the dialog is built on the UI
		// thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				voteConfirm(id,detailId);
			}});
	}
	
	//是否为该选项投票
	private void voteConfirm(final int id, final int detailId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(com.elvivik.school.demo.R.drawable.ic_launcher);
		builder.setMessage("是否给该选手投票？");
		builder.setTitle("提示");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				voteOption(id, detailId);
			}
		});
		builder.create().show();
	}
	
	public void voteOption(final int id,final int detailId){
		mAsyncTask = new AsyncTask(){

			@Override
			protected Object doInBackground(Object... obj) {
				final Message msg = handler.obtainMessage();
				try {
					// The option id, detail id and the current role's user id, type and school id
					// go in the query string; the POST body is empty.
					String url = URL_ROOT+"mobile/admin/vote/show.do?action=voteOption&optionId="
							+id+"&detailId="+detailId+"&platform=android&userId="
							+currentRole.getUserId()+"&userType="+currentRole.getUserType()+"&schoolId="+currentRole.getSchoolId();
					String responseBody = HttpManager.doPost(url, "");
					BaseResponse response = HttpManager.jsonParse(responseBody,BaseResponse.class);
					if(response != null){
						// The server's result state becomes msg.what and its message becomes
						// msg.obj; -1 marks a null response or an exception.
						msg.what = response.getResultState();
						msg.obj = response.getResultMsg();
					}else{
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = -1;
				}finally{
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		mAsyncTask.execute();
	}
	
	 final Handler handler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	// Shows only a result that is not -1, has a message and has a live WebView, then
	        	// reloads the page.
	        	if(msg.what != -1 && webview != null && msg.obj != null){
	        		String message = msg.obj.toString();
		        	UIUtil.showToast(aContext, message);
		        	webview.reload();
	        	}
	        }
	    };
	    
	public void backPage(){
		webview.loadUrl("javascript:goBackToPrevView()");
		pageIndex--;
	}
	@Override
		protected void onDestroy() {
			// Cancels a pending vote and drops queued messages before the WebView is destroyed and
			// nulled.
			if(mAsyncTask != null){
				mAsyncTask.cancel(true);
			}
			handler.removeCallbacksAndMessages(null);
			webview.removeAllViews();
			webview.freeMemory();
			webview.destroy();
			webview=null;
			super.onDestroy();
			System.gc();
		} 
}
