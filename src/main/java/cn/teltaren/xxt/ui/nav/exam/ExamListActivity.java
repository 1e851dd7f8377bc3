/*
 * Shows the exam list page or the trend-chart page in a WebView and lets the page call back into
 * native screens. onCreate first sends a teacher (userType 1) who has no classId extra to class
 * selection. Otherwise initView binds the widgets, and loadDate builds the page URL from
 * currentRole, attaches the JavaScript bridge under the name "android", and fills the info map
 * that the page reads through getParma. The toggle button flips pageIndex between 1 and 2 and
 * reloads. showExamDetail opens the teacher detail screen or the student/parent detail screen.
 */
package cn.teltaren.xxt.ui.nav.exam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.SelectClassActivity;
import cn.teltaren.xxt.utils.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 考试列表
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class ExamListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Root for every page URL. It is passed through HttpManager.toServer before loading, and the
	 * converted form is also the prefix that decides which links stay inside the WebView.
	 */
	private static final String URL_ROOT = "http://203.0.113.10:3005/";
	/** <formula>切换按钮</formula> */
	private TextView score_change_button;

	/** <formula>返回btn</formula> */
	private ImageView btn_back;

	/** <formula>webview</formula> */
	WebView webview;
	WebViewClient mWebClient;
	WebChromeClient mChromeClient;
	/** <formula>加载的模式 1列表加载 2统计加载</formula> */
	private int pageIndex;

	/**
	 * Served to the page through getParma and refilled with the same seven keys on every loadDate;
	 * any other key yields null.
	 */
	Map<String, String> info = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 老师先选择班级（SelectClassActivity 带 classId 再打开本页）
		if (userType == 1 && !getIntent().hasExtra("classId")) {
			IntentUtil.startActivity(this, SelectClassActivity.class, new Bundle());
			// Finishing and returning here stops onCreate before the layout and WebView exist, so
			// nothing else in this instance may run.
			finish();
			return;
		}
		setContentView(R.layout.exam_list_activity);
		initView();
		loadDate();
	}

	/**
	 * <formula>初始化组件</formula>
	 */
	private void initView() {
		// Starting in list mode means the first loadDate opens the list page and the first tap on
		// the button switches to the chart.
		pageIndex = 1;
		score_change_button = (TextView) findViewById(R.id.score_change_button);
		score_change_button.setOnClickListener(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		mWebClient = new MyWebClinet();
		mChromeClient = new MyWebChromeClient();

		webview = (WebView) findViewById(R.id.scores_webview);
		// The page can reach getParma and showExamDetail only with JavaScript enabled.
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.score_change_button:
			// The button label always names the other view: after a tap from mode 1 to mode 2 it
			// reads "列表", and after tapping back to 1 it reads "趋势图".
			if (pageIndex == 1) {
				pageIndex = 2;
				score_change_button.setText("列表");
				loadDate();
			} else if (pageIndex == 2) {
				pageIndex = 1;
				score_change_button.setText("趋势图");
				loadDate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <formula>加载web页面</formula>
	 */
	public void loadDate() {
		// The bridge is registered before loadUrl on each call, so every newly loaded page can see
		// the "android" object.
		webview.addJavascriptInterface(this, "android");
		if (pageIndex == 1) {
			// 列表
			System.out
					.println(URL_ROOT
							+ "mobile/pull/webapp/exam/list?areaAbb="
							+ currentRole.getAreaAbb() + "&userid="
							+ currentRole.getUserId() + "&account="
							+ currentRole.getAccount() + "&platform="
							+ "android");
			// classId is appended only when the intent carries it, which is how a teacher's class
			// choice reaches the list page.
			webview.loadUrl(HttpManager.toServer(URL_ROOT + "mobile/pull/webapp/exam/list?areaAbb="
					+ currentRole.getAreaAbb() + "&userid="
					+ currentRole.getUserId() + "&account="
					+ currentRole.getAccount() + "&platform=" + "android"
					+ (getIntent().hasExtra("classId") ? "&classId=" + getIntent().getIntExtra("classId", 0) : "")));
		} else if (pageIndex == 2) {
			// 趋势图
			System.out
					.println(URL_ROOT
							+ "mobile/pull/webapp/exam/analysis?abb="
							+ currentRole.getAreaAbb() + "&userId="
							+ currentRole.getUserId() + "&account="
							+ currentRole.getAccount() + "&platform="
							+ "android");
			// The chart URL uses the names abb and userId instead of the list's areaAbb and
			// userid, and it never carries classId.
			webview.loadUrl(HttpManager.toServer(URL_ROOT + "mobile/pull/webapp/exam/analysis?abb="
					+ currentRole.getAreaAbb() + "&userId="
					+ currentRole.getUserId() + "&account="
					+ currentRole.getAccount() + "&platform=" + "android"));
		}
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		webview.setWebChromeClient(mChromeClient);

		// Numeric role fields are turned into strings with "" + so the map holds only strings for
		// the page.
		info.put("ctx", HttpManager.toServer(URL_ROOT + "mobile/"));
		info.put("schoolId", "" + this.currentRole.getSchoolId());
		info.put("areaAbb", this.currentRole.getAreaAbb());
		info.put("userId", "" + this.currentRole.getUserId());
		info.put("accountType", "" + this.currentRole.getUserType());
		info.put("userName", this.currentRole.getUserName());
		info.put("device", "android");

	}

	/**
	 * 网页按 key 取共享参数
	 */
	@JavascriptInterface
	public String getParma(String key) {
		return info.get(key);
	}

	/**
	 * 网页点击某次考试的某科：老师看全班成绩，家长/学生看自己的成绩
	 */
	@JavascriptInterface
	public void showExamDetail(int examId, int subjectId, String examName) {
		// userType 1 opens the teacher screen and any other value opens the student/parent screen.
		// Both read the same key strings, so the teacher class's constants serve for either.
		Intent intent = new Intent(this, userType == 1 ? ExamTeatherDetailActivity.class
				: ExamStudentOrParentDetailActivity.class);
		intent.putExtra(ExamTeatherDetailActivity.EXAMID, examId);
		intent.putExtra(ExamTeatherDetailActivity.SUBJECTID, subjectId);
		intent.putExtra(ExamTeatherDetailActivity.EXAMNAME, examName);
		startActivity(intent);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class MyWebClinet extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links under the converted root load in this WebView, and others go to an external
			// app via ACTION_VIEW. If no app can handle a link it is ignored after the trace is
			// printed. Returning true on every path means the WebView never navigates by itself,
			// and a null url is dropped.
			if (url != null && url.startsWith(HttpManager.toServer(URL_ROOT))) {
				view.loadUrl(url);
			} else if (url != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

}
