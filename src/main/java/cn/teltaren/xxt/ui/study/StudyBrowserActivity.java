/*
 * Opens an app's web page in a WebView after asking the server for its address. onCreate reads the
 * app id and name from the extras, initView sets up the title, JavaScript and a WebViewClient that
 * drives the progress bar and the empty image, and getStudyUrl fetches the address in the
 * background and loads it. Subclasses change the title, request and failure text through
 * pageTitle, requestPage and failText.
 */
package cn.teltaren.xxt.ui.study;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudyApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习应用（H5链接）页面：按应用id向服务器取得页面地址（10142），在WebView中打开
 */
public class StudyBrowserActivity extends BaseActivity implements View.OnClickListener {

	public static final String ID = "id";
	public static final String NAME = "name";
	/**
	 * The address request asks for an H5 page, the same value as AppInfo openType 1.
	 */
	private static final int TYPE_H5 = 1;

	private int appId;
	private String name = "";
	private ImageView btn_back;
	private TextView title;
	private ProgressBar progressbar;
	private ImageView img_load_empty;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_browser_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing id leaves appId at 0, which is still sent in the request.
			appId = bundle.getInt(ID);
			if (bundle.containsKey(NAME)) {
				name = bundle.getString(NAME);
			}
		}
		initView();
		// initView must come first: getStudyUrl shows progressbar and its callback uses the views
		// set up there.
		getStudyUrl();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		img_load_empty = (ImageView) findViewById(R.id.img_load_empty);
		webView = (WebView) findViewById(R.id.webview);
		// Calls the overridable pageTitle, so a subclass's title is in place before any loading
		// starts.
		title.setText(pageTitle());
		btn_back.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Links open inside this page instead of the system browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps each page in this WebView's
				// history, which onBackPressed walks back through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressbar.setVisibility(View.VISIBLE);
				// Each new page start undoes an earlier error state, showing the WebView again and
				// hiding the empty image.
				webView.setVisibility(View.VISIBLE);
				img_load_empty.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressbar.setVisibility(View.GONE);
				// INVISIBLE, not GONE, keeps the WebView's space in the layout while the empty
				// image shows.
				webView.setVisibility(View.INVISIBLE);
				img_load_empty.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The reply of 10142 carries the page address in "url". A failed request or an empty address
	 * leaves the empty image.
	 */
	private void getStudyUrl() {
		progressbar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					String result = requestPage();
					// jsonParse checks resultState; the address itself is read from the same body.
					BaseResponse response = HttpManager.jsonParse(result, BaseResponse.class);
					if (response == null) {
						// A null parse result becomes an empty address, which onPostExecute
						// reports with failText.
						return "";
					}
					// optString gives an empty string when "url" is missing, which also ends in
					// the failure toast.
					return new JSONObject(result).optString("url");
				} catch (AppException e) {
					// Exceptions are returned, not thrown, so onPostExecute can tell them from an
					// address by type on the UI thread.
					return e;
				} catch (JSONException e) {
					e.printStackTrace();
					return AppException.jsonException(e);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof AppException) {
					progressbar.setVisibility(View.GONE);
					img_load_empty.setVisibility(View.VISIBLE);
					AppException.makeToast(aContext, (AppException) result);
					return;
				}
				String url = (String) result;
				if (StringUtil.isEmpty(url)) {
					progressbar.setVisibility(View.GONE);
					img_load_empty.setVisibility(View.VISIBLE);
					UIUtil.showToast(aContext, failText());
					return;
				}
				// The WebViewClient takes over from here, and onPageFinished hides progressbar.
				webView.loadUrl(url);
			}
		}.execute();
	}

	protected String pageTitle() {
		return name;
	}

	/** The reply that carries the page address. */
	protected String requestPage() throws AppException {
		return StudyApi.getStudyURLRequest(aContext, String.valueOf(appId), name, TYPE_H5);
	}

	protected String failText() {
		return "应用地址获取失败";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Back first walks back through the pages opened in this WebView.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed after super.onDestroy so the WebView releases its resources along with the
		// screen.
		webView.destroy();
	}
}
