/*
 * Shows one magazine chapter in a WebView. newInstance stores the post and chapter ids in the
 * arguments, and onCreate reads them back. onCreateView binds the web view, progress bar and
 * failure overlay. onStart then builds the chapter address through HttpManager.toServer and loads
 * it, so the page reloads on every start. The inner client keeps links inside the view and toggles
 * the progress bar; on error it shows the overlay, and touching the overlay retries magazineUrl.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;

public class QTMagazineReadPagerFragment extends Fragment{
	private static final String TAG = "QTMagazineReadPagerFragment";
	private View contentView;
	WebView webview;
	WebViewClient mWebClient;
	Integer postId;
	Integer charterId;
	int pageIndex;
	String magazineUrl; 
 	TextView title_text;
 	View loadFailedView;
 	ProgressBar progressBar;
 	RelativeLayout html_load_bad_layout;
	
	public static QTMagazineReadPagerFragment newInstance(Integer postId,Integer charterId) {
		QTMagazineReadPagerFragment f = new QTMagazineReadPagerFragment();
		Bundle args = new Bundle();
		// putInt unboxes the Integer ids, so both must be non-null.
		args.putInt("postId", postId);
		args.putInt("charterId", charterId);
		f.setArguments(args);
		return f;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getInt returns 0 for a missing key; newInstance always sets both keys.
		postId = bundle.getInt("postId");
		charterId = bundle.getInt("charterId");
		// Blank until loadMagazine builds the address in onStart.
		magazineUrl = "";
		pageIndex = 1; 
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		Log.i(TAG , "onCreateView");
		contentView = inflater.inflate(R.layout.qt_magazine_read_page, null);
		loadFailedView = contentView.findViewById(R.id.load_faided_view);
		loadFailedView.setVisibility(View.GONE);
		// Returns true so the overlay consumes the touch; it hides itself, shows the progress bar
		// and reloads the last address.
		loadFailedView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				loadFailedView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				webview.loadUrl(magazineUrl);
				return true;
			}
		});
		webview = (WebView) contentView.findViewById(R.id.magazine_read_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		progressBar = (ProgressBar) contentView.findViewById(R.id.page_progress);
		return contentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible again, so the chapter is fetched
		// again rather than kept from the last load.
		loadMagazine();
	}
	
	public void loadMagazine(){
		// The address ends in the post id and then the chapter id.
		magazineUrl = HttpManager.toServer("http://203.0.113.10:3005/mobile/pull/magazine/"+postId+"/"+charterId);
		mWebClient = new MyWebClinet();
		webview.setWebViewClient(mWebClient);
		webview.loadUrl(magazineUrl);
	}

	private class MyWebClinet extends WebViewClient
	{
		
	
		/**
		 * Loads every link in this same view and returns true so the WebView does not hand it to
		 * another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		};
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "onReceivedError errorCode = " + errorCode + " description = " + description);
				progressBar.setVisibility(View.GONE);
				loadFailedView.setVisibility(View.VISIBLE);
				// Replaces the content with an empty HTML page so nothing of the failed load shows
				// behind the overlay.
				view.loadData("", "text/html", "utf-8");
			}
		 
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 Log.i(TAG, "onPageStarted");
				progressBar.setVisibility(View.VISIBLE);
			}
		 
		 public void onPageFinished(WebView view, String url) {
			 Log.i(TAG, "onPageFinished");
				progressBar.setVisibility(View.GONE);
			}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		// Only frees memory here; the WebView object stays until onDestroy, which runs after this
		// and destroys it.
		webview.freeMemory();
		webview.removeAllViews();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		webview.destroy();
		webview = null;
		super.onDestroy();
	}
}
