/*
 * Shows an app's detail web page in a WebView and registers the activity with the page's script as
 * "android", so the page can call invokeNativeMethodByTag with a path tag to preview, try, order
 * or cancel the app. Preview starts a request at once, and the other three first ask for
 * confirmation in a dialog. Each request runs on an AsyncTask and posts one Message to handler,
 * which reads CURRENT_CLICK to decide what a success means. A successful try, order or cancel
 * reloads the page and sets isOrderOk, and a cancel also deletes stored public messages and
 * notifies a static listener. Bridge calls are honoured only while the current page's host matches
 * the detail URL's host, and on leaving, isOrderOk is returned to the caller as "updated".
 */
package cn.teltaren.xxt.ui.study;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.db.dao.PublicMessageReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudyApi;
import cn.teltaren.xxt.net.response.AppDetailPreviewResponse;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static, so it is shared by every instance and outlives the activity; it is called only after
	 * a successful cancel when the "open" extra is non-empty.
	 */
	private static OrderPublicListener orderPublicListener;
	
	/**
	 * Set by the bridge before a request starts; handler reads it when the reply arrives to pick
	 * the success branch, so the value at reply time decides how the reply is treated.
	 */
	private int CURRENT_CLICK ;
	private final int LOOK = 0 ;
	private final int TRY = 1;
	private final int ORDER = 2;
	private final int CANCELORDER = 3;
	
	WebView webview;
	WebViewClient mWebClient;
	WebChromeClient mChromeClient;
	ImageView backBtn;
	private String appId;
	/**
	 * Volatile because it is written on the UI thread in loadDate and read on the bridge thread in
	 * isAppDetailPage.
	 */
	private volatile String detailHost;
	/**
	 * Written by onPageStarted on each navigation and read by the bridge to check which page is
	 * calling.
	 */
	private volatile String currentPageUrl;
	boolean isOpening = false;
	//记录订购了就细纪新消息列表
	boolean isOrderOk = false;
	
	/**
	 * Reset to 1 by initView; the back button calls backPage only while it is above 1, otherwise
	 * it leaves the activity.
	 */
	int pageIndex ;
	private AsyncTask mAsyncTask;

    private PublicMessageDao publicMessageDao;
    private PublicMessageReplyDao publicMessageReplyDao;
    /**
     * Optional "open" extra: passed as a string to deletePublicMessage and parsed as an int for
     * deleteReply, so when set it must be an integer.
     */
    private String open;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_app_detail);
        publicMessageDao = new PublicMessageDao(aContext);
        publicMessageReplyDao = new PublicMessageReplyDao(aContext);
		initView();
		// The id is later passed to Integer.parseInt for every request, so a non-numeric extra
		// throws NumberFormatException.
		appId = getIntent().getStringExtra("appid");
        open=getIntent().getStringExtra("open");
		loadDate(appId);
	}

	/**
	 * Builds the detail URL from the appId field, records its host before loading so the bridge
	 * check has it, and then installs the clients. A null URL leaves detailHost null, and every
	 * bridge call is then refused.
	 */
	public void loadDate(String appid) {
		webview.addJavascriptInterface(this, "android");
		String url = StudyApi.getAppDetailUrl(aContext, appId);
		detailHost = url == null ? null : Uri.parse(url).getHost();
		System.out.println(url);
		webview.loadUrl(url);
		
		webview.requestFocus();// 请求焦点
		webview.setWebViewClient(mWebClient);// 不使用第三方浏览器，任然使用webview客串
		webview.setWebChromeClient(mChromeClient);
		
		
	}

	/**
	 * Also called from handler after each successful try, order or cancel: it resets pageIndex to
	 * 1, drops session cookies and replaces both clients before loadDate reloads the page.
	 */
	public void initView() {
		backBtn = (ImageView) findViewById(R.id.app_detail_btn_back);
		backBtn.setOnClickListener(this);
		pageIndex = 1;
		
		//清除webview的会话cookie
		CookieManager.getInstance().removeSessionCookie();
		
		mWebClient = new MyWebClinet();
		mChromeClient = new MyWebChromeClient();
		webview = (WebView) findViewById(R.id.app_detail_webview);
		webview.getSettings().setJavaScriptEnabled(true); // 启用支持javascript
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.app_detail_btn_back) {
			if(pageIndex>1){
				backPage();
			}else{
				onBackPressed();
			}
			
		}

	}
	
	/**
	 * Always finishes with RESULT_OK and reports under the key "updated" whether any try, order or
	 * cancel succeeded here.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("updated", isOrderOk);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Compares only the host, ignoring case, path and query. It returns false if either URL is
	 * null or the page URL has no host, so bridge calls on an unparseable page are ignored.
	 */
	private boolean isAppDetailPage(String url) {
		if (url == null || detailHost == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(detailHost);
	}

	/**
	 * Runs on a thread of the WebView, not the UI thread. Unknown tags and calls from pages on
	 * other hosts do nothing, and "look" skips the dialog and requests at once.
	 */
	@JavascriptInterface
	public  void invokeNativeMethodByTag(String todo) {
		if (todo == null || !isAppDetailPage(currentPageUrl)) {
			return;
		}
		if (todo.equals("/thirdparty/look")) {
			CURRENT_CLICK = LOOK;
			showPreview(Integer.parseInt(appId));
		} else if (todo.equals("/thirdparty/order")) {
			CURRENT_CLICK = ORDER;
			showBox(ORDER);
			
		} else if (todo.equals("/thirdparty/try")) {
			CURRENT_CLICK = TRY;
			showBox(TRY);
		}else if (todo.equals("/thirdparty/cancelorder")) {
			CURRENT_CLICK = CANCELORDER;
			showBox(CANCELORDER);
		}
	}
	
	//预览
	private void showPreview(final int appid){
		
		// The finally block sends exactly one message per request: what is the server's result
		// state, or -1 on a null parse or AppException; in the -1 case obj stays null.
		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... obj) {
				Message msg = handler.obtainMessage();
				try {
					String responeBody = StudyApi.getUiEffect(aContext, appid);
					AppDetailPreviewResponse response = HttpManager.jsonParse(responeBody, AppDetailPreviewResponse.class);
					if (response != null) {
						msg.what = response.getResultState();
						msg.obj = response;
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
			
		};
		asyncTask.execute();
	}

	//弹出对话框
	private void showBox(final int cmd){
		// The page's script calls the bridge on a thread of its own; the dialog is built on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Re-enters on the UI thread and returns, so the dialog code below always runs on the
			// main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBox(cmd);
				}
			});
			return;
		}
		// The dialog is shown first, and then its window content is replaced by the inflated
		// layout.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.alert_dialog_study_order, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView dialogTextView = (TextView)layout.findViewById(R.id.dialog_text);
		// TRY gets the SMS-confirmation notice and ORDER the plain question; CANCELORDER has its
		// text overwritten just below.
		dialogTextView.setText((cmd == TRY) ? "体验期结束后，系统自动下发订购确认短信，按短信提示回复则表示确认订购，否自动退订，是否继续？" : "是否要继续订购？");
		if (cmd == CANCELORDER) {
			dialogTextView.setText("是否要退订? 退订之后就不能使用该功能!");
		}
		Button btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				dialog.dismiss();
			}
		});
		Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel goes to the unsubscribe request; TRY (1) or ORDER (2) is sent as the
				// subscribe command.
				if (cmd == CANCELORDER) {
					unsubscribe(Integer.parseInt(appId));
				} else {
					cmdApp(Integer.parseInt(appId), cmd);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Variant built from the standard AlertDialog buttons; while isOpening is true it shows a
	 * toast instead of a dialog.
	 */
	private void showBox_(final int cmd){
		if (isOpening) {
			UIUtil.showToast(aContext, "您已提交订购，请耐心等待！");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(cmd == TRY ? "体验期结束后，系统自动下发订购确认短信，按短信提示回复则表示确认订购，否自动退订，是否继续？" : "是否要继续订购？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//发送请求开通该功能
					cmdApp(Integer.parseInt(appId), cmd);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * 应用退订
	 * @param appId
	 */
	private void unsubscribe(final int appId) {
        // Same pattern as the preview request; on AppException obj stays null, so handler shows
        // the generic failure toast.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Message msg = handler.obtainMessage();
                try {
                    String responeBody = StudyApi.unSubscribe(aContext, appId);
                    BaseResponse response = HttpManager.jsonParse(responeBody, BaseResponse.class);
                    if (response != null) {
                        msg.what = response.getResultState();
                        msg.obj = response;
                    } else {
                        msg.what = -1;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                } finally {
                    handler.sendMessage(msg);
                }
                return null;
            }

        }.execute();
    }
	
	/**
	 *  订购或体验应用
	 * @param appid
	 * @param cmd
	 */
	public void cmdApp(final int appid, final int cmd) {
		// Unlike the other requests, an AppException is put in obj, so handler can show its
		// message; the task is kept in mAsyncTask.
		mAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... obj) {
				Message msg = handler.obtainMessage();
				try {
					String responeBody = StudyApi.subscribeApp(aContext, appid, cmd);
					BaseResponse response = HttpManager.jsonParse(responeBody, AppDetailPreviewResponse.class);
					if (response != null) {
						msg.what = response.getResultState();
						msg.obj = response;
					} else {
						msg.what = -1;
					}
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
		mAsyncTask.execute();
	}
	
	/**
	 * Passes JavaScript alerts to the default WebChromeClient handling.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	/**
	 * Loads every link inside this WebView. Recording the URL in onPageStarted means a page on
	 * another host loses bridge access as soon as it starts loading.
	 */
	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}
	}
	
	/**
	 * 后退网页
	 */
	public void backPage() {
		// Asks the page's own script to step back, then counts the step down.
		webview.loadUrl("javascript:goBackToPrevView()");
		pageIndex--;
	}
	
	/**
	 * Created as a field of the activity, so handleMessage runs on the thread that built the
	 * activity. what -1 means a failed request or parse, 1 means success, and any other state
	 * means a server-side failure carried in obj.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != -1) {
				if (msg.what == 1) {// 成功
					switch (CURRENT_CLICK) {
						case LOOK: {
							//功能预览
							msg.obj.toString();

							// Safe for LOOK, because showPreview parses into
							// AppDetailPreviewResponse.
							AppDetailPreviewResponse response = (AppDetailPreviewResponse)msg.obj;
							
							Intent intent = new Intent(aContext, BrowserPicActivity.class);
							ArrayList<String> items = response.getItems();
							if (items != null && items.size()>0) {
								intent.putExtra("items", response.getItems());
								startActivity(intent);
							} else {
								UIUtil.showToast(aContext, "没有可预览的图片");
							}
							break;
						}
						case TRY:{
							//如果是体验的情况，增加提示
							BaseResponse response = (BaseResponse)msg.obj;
							// Re-initialising and reloading shows the page's new subscription
							// state.
							initView();
							loadDate(appId);
							UIUtil.showToast(aContext, response.getResultMsg());
							isOrderOk = true;
							break;
						}
						case ORDER:
						{
							BaseResponse response = (BaseResponse)msg.obj;
							initView();
							loadDate(appId);
							UIUtil.showToast(aContext, response.getResultMsg());
							isOrderOk = true;
							break;
						}
						case CANCELORDER:
						{
							BaseResponse response = (BaseResponse)msg.obj;
							initView();
							loadDate(appId);
							UIUtil.showToast(aContext, response.getResultMsg());
							// Set for a cancel too, so the caller refreshes after any change.
							isOrderOk = true;
							if(open!=null && !"".equals(open)) {
								
								// userId and userType are inherited fields; the stored message and
								// its replies for that id are removed for the current user only.
								publicMessageDao.deletePublicMessage(open, userId, userType);
								publicMessageReplyDao.deleteReply(Integer.parseInt(open), userId, userType);
								if(orderPublicListener!=null) {
									orderPublicListener.orderPublicMessage();
								}
								
								
								
							}
							break;
						}
						default:
							break;
					}
					
				} else {// 失败
					// State other than 1 and -1: obj holds the parsed response with the server's
					// message.
					BaseResponse response = (BaseResponse)msg.obj;
					UIUtil.showToast(aContext, response.getResultMsg());
				}
			} else {
				// Only cmdApp puts an AppException here; the other requests leave obj null and
				// fall to the generic toast.
				AppException e = (AppException)msg.obj;
				if (e != null && !StringUtil.isEmpty(e.getMessage())) {
					UIUtil.showToast(aContext, e.getMessage());
				} else {
					UIUtil.showToast(aContext, "订购失败");
				}
			}
		};
	};
	
	/**
	 * Replaces any earlier listener; it stays set after this activity is destroyed.
	 */
	public static void setOrderPublicListener(OrderPublicListener listener) {
        orderPublicListener = listener;
    }

	
	@Override
	protected void onDestroy() {
		// After this the field is null, so nothing may touch the WebView after destruction.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	}
	
	public interface OrderPublicListener {
        public void orderPublicMessage();
    }
	
}
