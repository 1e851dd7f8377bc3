/*
 * Shows a server web page in a WebView and lets the page's JavaScript call back into this activity
 * through the object registered as "android". The page reports its current page number and which
 * opening option the user tapped. A tap raises a confirmation dialog, and confirming posts the
 * request on a background task whose parsed result is handed to a Handler on the main thread. The
 * back button steps the page back through a JavaScript call while pageIndex is above 1, and
 * otherwise closes the activity.
 */
package cn.teltaren.xxt.ui.ctd;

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

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ZJOpenCTDPhoneActivity extends BaseActivity implements
		View.OnClickListener{
	Map<String, String> info = new HashMap<String, String>();
	WebViewClient mWebClient;
	WebChromeClient mChromeClient;
	WebView webview;
	
	/**
	 * Holds the most recent request task; each openCTD call replaces it.
	 */
	private AsyncTask mAsyncTask;
	
	private static final String URL_ROOT = "http://203.0.113.10:3005/";
	
	// js提交的开通类型
	private int CTD = -1;
	/**
	 * The three numbered options are sent as the type parameter; CTD (-1) means openCTD adds no
	 * type parameter at all.
	 */
	private int CTD_ZERO = 0;
	private int CTD_TWO = 1;
	private int CTD_FIVE = 2;
	
	/**
	 * Set on the JavaScript thread before the dialog is shown, then read by the background task
	 * after the user confirms.
	 */
	private int CURRENT_CLICK;
	
	// 网页当前页码
	int pageIndex;
	
	/**
	 * Becomes true when the server answers state 1 with any text other than the success text;
	 * after that, taps only show a toast. Nothing here sets it back to false.
	 */
	boolean isOpening = false;
	ImageView backBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zj_activity_open_ctd);
		
		initView();
		// initView must come first, because loadDate uses the webview and the clients it creates.
		loadDate();
	}
	
	public void loadDate(){
		// Page script reaches invokeNativeMethodByTag on this activity under the name "android".
		webview.addJavascriptInterface(this, "android");
		
		String requestUrl = URL_ROOT+ "mobile/pull/web/ctd/indexCtd" + "?areaAbb="+currentRole.getAreaAbb()+"&accountType="+currentRole.getUserType()+"&userId="+currentRole.getUserId()+"&terminal=android";
		System.out.println(requestUrl);
		webview.loadUrl(HttpManager.toServer(requestUrl));
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		webview.setWebChromeClient(mChromeClient);
	}
	
	@SuppressWarnings("deprecation")
	public void initView() {
		// 绑定返回键
		backBtn = (ImageView) findViewById(R.id.open_ctd_btn_back);
		backBtn.setOnClickListener(this);
		
		
		// Page 1 is the first page; a reload after success resets it here.
		pageIndex = 1;
		CookieManager.getInstance().removeSessionCookie();
		mWebClient = new MyWebClinet();
		mChromeClient = new MyWebChromeClient();
		webview = (WebView) findViewById(R.id.open_ctd_webview);
		webview.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.open_ctd_btn_back){
			// For example, at page 3 a tap asks the page to go back and pageIndex drops to 2; at
			// page 1 the activity closes.
			if(pageIndex > 1){
				backPage();
			}else{
				finish();
			}
		}
	}
	
	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
	

	/** 接受js指令 ， 用于提供webview中内容的跳转 */
	@JavascriptInterface
	public void invokeNativeMethodByTag(String todo) {
		
		if(todo.equals("/ctd/ctdOpen")){
			CURRENT_CLICK = CTD;
			CTDPhoneBox();
		}
		if(todo.equals("/ctd/ctdOpen/zero")){
			CURRENT_CLICK = CTD_ZERO;
			CTDPhoneBox();
		}
		if(todo.equals("/ctd/ctdOpen/two")){
			CURRENT_CLICK = CTD_TWO;
			CTDPhoneBox();
		}
		if(todo.equals("/ctd/ctdOpen/five")){
			CURRENT_CLICK = CTD_FIVE;
			CTDPhoneBox();
		}

		if (todo.startsWith("/jjzy_tea/gotoNextView/")) {// 跳转前端页面
			// Drops the 23-character prefix, so "/jjzy_tea/gotoNextView/3" gives pageIndex 3; a
			// non-numeric suffix throws NumberFormatException.
			String page = todo.substring(23);
			pageIndex = Integer.parseInt(page);			
		}
	}
	
	
	private void CTDPhoneBox(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(isOpening){
					UIUtil.showToast(aContext, "您已提交订购，请耐心等待！");
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ZJOpenCTDPhoneActivity.this);
					builder.setIcon(com.elvivik.school.demo.R.drawable.ic_launcher);
					builder.setMessage("请问您是否需要开通CTD通话功能？");
					builder.setTitle("提示");
					// 两按钮
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Confirming starts the request; cancelling only closes the dialog.
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openCTD();
						}
					});
					builder.create().show();
				}
			}});
				
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// A failure (what -1) or a null message is ignored. State 1 with the exact success
			// text rebuilds and reloads the page, which resets pageIndex to 1. State 1 with any
			// other text marks the order as pending. Every other state only shows the text.
			if(msg.what != -1 && msg.obj != null){
				String text = msg.obj.toString();
				if(msg.what == 1){
					if(text.equals("CTD通话开通成功")){
						initView();
						loadDate();
					}else{
						isOpening = true;
						UIUtil.showToast(aContext, text);
					}
				}else {
					UIUtil.showToast(aContext, text);
				}
			}
			
		}
	};
	
	// 后台提交开通CTD请求，结果交给handler处理
	public void openCTD(){
		
		mAsyncTask = new AsyncTask(){
			
			@Override
			protected Object doInBackground(Object... obj) {
				
				// Obtained before the try, so the finally block delivers it on both success and
				// error.
				Message msg = handler.obtainMessage();
				
				try {
					String type="";
					// For example, CURRENT_CLICK 2 appends "&type=2", while CTD appends nothing.
					if(CURRENT_CLICK != CTD){
						type = "&type="+CURRENT_CLICK;
					}
					 
					String requestUrl = URL_ROOT+"mobile/pull/web/ctd/butCtd?platform=android&areaAbb="+currentRole.getAreaAbb()+"&accountType="+currentRole.getUserType()+"&userId="+currentRole.getUserId()+"&account="+currentRole.getAccount()+"&schoolId="+currentRole.getSchoolId()+"&classId="+currentRole.getClassId()+type;
					// Every parameter travels in the query string; the POST body is empty.
					String responseBody = HttpManager.doPost(requestUrl, "");
					BaseResponse result = HttpManager.jsonParse(responseBody, BaseResponse.class);
					if(result != null){
						msg.what = result.getResultState();
						msg.obj = result.getResultMsg();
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

	public void backPage() {
			// Asks the page to run goBackToPrevView and lowers pageIndex at once, without waiting
			// for the page to report its new page.
			webview.loadUrl("javascript:goBackToPrevView()");
			pageIndex--;
		}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy, and the field is cleared afterwards.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
}
