/*
 * Shows a web page named by the launching intent's extras, with a title bar, a share button and a
 * comment bar under it. initView reads the extras, configures the WebView and wires the clicks.
 * The WebViewClient swaps a progress bar, the page and an empty-state image as loading starts,
 * ends or fails. Comments are posted on an AsyncTask and reported back through a main-thread
 * Handler. MyChromeClient swaps the WebView out for a full-screen custom view, and the back key
 * undoes that before walking page history.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.PublicMsgApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.message.PublicCommentListActivity;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends BaseActivity implements android.view.View.OnClickListener {

	private WebView webView;

	public static final String TITLE = "title";
	public static final String URL = "url";
	/**
	 * 来源
	 */
	public static final String TYPE = "type";
	/**
	 * Extra holding the message id as an int; initView keeps it as a string for commenting and
	 * sharing.
	 */
	public static final String MSGID = "msgId";

	private ImageView back;
	private ImageView share;

	private ProgressBar progressbar;

	private String mTitle = "";

	private String url = "www.baidu.com";

	private int type;

	private String msgId = "";

	private Bundle bundle;

	private LinearLayout titleLayout;
	
	private LinearLayout edittext_layout;

	// 对话框
	private ProgressDialog mSendingDialog;

	private Button send_comment;
	private EditText edittext;

	private TextView title;

	private ImageView commentlist;

	private ImageView imgLoadEmpty;

	private PopupWindow groupPopupWindow;

	private List<String> themeList;

	private View myView = null;

	/**
	 * myView and myCallback are non-null only while a custom view replaces the WebView;
	 * onBackPressed checks myView to decide what back does.
	 */
	private WebChromeClient.CustomViewCallback myCallback = null;

	private WebChromeClient chromeClient = null;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		initView();
		// The URL from the extras, or the field's default when absent, goes through
		// HttpManager.toServer before loading.
		webView.loadUrl(HttpManager.toServer(url));
		// For userType 2, a setChinese call here is balanced by the setJiaZhangSkin call in
		// onDestroy.
		if (userType == 2) {
			UIUtil.setChinese(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is released and the field cleared, so nothing may touch webView after
		// onDestroy.
		webView.freeMemory();
		webView.destroy();
		webView = null;

		if (userType == 2) {
			UIUtil.setJiaZhangSkin(this);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		// getExtras is used without a null check, so the launching intent must carry a bundle.
		bundle = this.getIntent().getExtras();
		if (bundle.containsKey(TITLE)) {
			this.mTitle = bundle.getString(TITLE);
		}
		if (bundle.containsKey(URL)) {
			this.url = bundle.getString(URL);
		}
		if (bundle.containsKey(TYPE)) {
			this.type = bundle.getInt(TYPE);
		}
		// 评论要用到id
		if (bundle.containsKey(MSGID)) {
			this.msgId = String.valueOf(bundle.getInt(MSGID));
		}

		themeList = new ArrayList<String>();
		themeList.add("分享");

		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		edittext_layout = (LinearLayout) findViewById(R.id.edittext_layout);
		imgLoadEmpty = (ImageView) findViewById(R.id.img_load_empty);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview);

		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		title.setText(mTitle);
		back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		share = (ImageView) findViewById(R.id.btn_share);
		share.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true); // 支持javascript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON); // 支持插件
		webSettings.setSavePassword(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page scripts can reach this activity under the name android only on API 17 and
			// above.
			webView.addJavascriptInterface(this, "android");
		}

		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressbar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Blank content replaces the failed page, and the empty-state image is shown in
				// its place.
				view.loadData("", "text/html", "utf-8");
				webView.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.GONE);
				imgLoadEmpty.setVisibility(View.VISIBLE);
			}

		});

		this.chromeClient = new MyChromeClient();
		webView.setWebChromeClient(this.chromeClient);
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				// Returning false lets the EditText still take focus and open the keyboard after
				// the skin change.
				return false;
			}
		});
		send_comment = (Button) findViewById(R.id.send_comment);
		commentlist = (ImageView) findViewById(R.id.commentlist);
		send_comment.setOnClickListener(this);
		commentlist.setOnClickListener(this);

		// The share button is shown only for source type 2.
		if (type == 2) {
			share.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			showGroupPopupWindow(v);
			break;
		case R.id.commentlist:
			if (userType == 2) {
				UIUtil.setJiaZhangSkin(this);
			}
			// The whole incoming bundle, including msgId, is passed on so the comment list knows
			// which message to show.
			IntentUtil.startActivity(aContext, PublicCommentListActivity.class,
					bundle);
			break;
		case R.id.send_comment:
			sendComment(msgId);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a full-screen custom view, then steps back in page history, and only
		// then closes the screen.
		if (myView != null) {
			this.chromeClient.onHideCustomView();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param parentView
	 */
	private void showGroupPopupWindow(View parentView) {
		// The popup is built once on first use and reused on later clicks.
		if (groupPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater
					.inflate(R.layout.browser_popup, null);

			LinearLayout share = (LinearLayout) view
					.findViewById(R.id.share);
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}

					if (userType == 2) {
						UIUtil.setJiaZhangSkin(BrowserActivity.this);
					}

					Intent intent = new Intent(aContext, SharePopup.class);
					Bundle data = new Bundle();
					data.putInt("fromType", 3);
					// msgId was stored as a string in initView and is turned back into an int
					// here.
					data.putInt("Id", Integer.parseInt(msgId));
					data.putString("title", mTitle);
					data.putString("content", url);
					intent.putExtras(data);
					startActivity(intent);
				}
			});

			groupPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		// The popup is centred under the anchor and then shifted 5 px left. For example, an anchor
		// 96 px wide and a reported popup width of 40 give 48 - 20 - 5 = 23.
		int xPos = parentView.getWidth() / 2 - groupPopupWindow.getWidth() / 2;
		groupPopupWindow.showAsDropDown(parentView, xPos - 5, 0);
	}

	/**
	 * 发送评论
	 */
	public void sendComment(String msgId) {
		// Input is trimmed first, so a comment of only spaces counts as empty and nothing is sent.
		String content_str = edittext.getText().toString().trim();
		if (StringUtil.isEmpty(content_str)) {
			UIUtil.showToast(aContext, "分享内容不能为空");
		} else {

			mSendingDialog = ProgressDialog.show(this, null, "评论发送中", true,
					false);
			mSendingDialog.setCancelable(true);
			mSendingDialog.setCanceledOnTouchOutside(false);

			// 主线程处理
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The what codes match those set in doInBackground: 1 is success and -1
					// carries the AppException as obj.
					if (msg.what == 1) {
						mSendingDialog.cancel();
						KeyboardUtility.closeKeyboard(aContext);
						edittext.setText("");
						UIUtil.showToast(aContext, "评论成功");
					} else if (msg.what == -1) {
						AppException.makeToast(aContext, (AppException) msg.obj);
					}
				}
			};

			AsyncTask sendCommentAsyncTask = new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					// The request runs off the UI thread; the finally block posts the message
					// whether the call succeeded or threw an AppException.
					Message msg = handler.obtainMessage();
					try {
						String responseBody = PublicMsgApi
								.commentPublicMsgRequest(aContext, msgId,
										content_str,
										currentRole.getUserName());
						BaseResponse response = HttpManager.jsonParse(
								responseBody, BaseResponse.class);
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
			sendCommentAsyncTask.execute();
		}
	}

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// Full screen is entered before checking for an existing callback. If one is already
			// held, that older callback is told its view is hidden and the new view is not shown.
			setFullScreen();

			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// The custom view takes the WebView's place in the same parent; onHideCustomView
			// reverses the swap.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing unless a custom view is showing. The callback is notified before the
			// WebView is put back.
			if (myView != null) {
				cancelFullScreen();
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(webView);
				myView = null;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}

	private void setFullScreen() {
		// Window flags are changed and landscape is forced, and the title and comment bars are
		// hidden so the custom view fills the screen.
		getWindow().setFlags(1024, 1024);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		titleLayout.setVisibility(View.GONE);
		edittext_layout.setVisibility(View.GONE);
	}

	private void cancelFullScreen() {
		// Reverses setFullScreen: window flags change, portrait is forced and both bars return.
		getWindow().setFlags(2048, 1024);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		titleLayout.setVisibility(View.VISIBLE);
		edittext_layout.setVisibility(View.VISIBLE);
	}
}
