/*
 * Shows the result of a scanned two-dimensional code in a WebView by treating the string passed in
 * the "code" extra as a URL. onCreate must call initView before anything else, because it creates
 * the WebView and the clients that the loading code then attaches. loadDate is a separate path: it
 * decrypts the same string with ThreeDES, parses the JSON into TwoCode, and fills the title.
 * pageIndex is a page counter that loadDate resets, invokeNativeMethodByTag sets, and backPage
 * lowers.
 */
package cn.teltaren.xxt.ui.nav.twodimensionalcode;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.threedes.ThreeDES;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码结果显示页面
 */
public class TwoDimensionalCode extends Activity implements View.OnClickListener {
	
	WebView webview;
	String url;
	TextView txt;
	/**
	 * Starts at 0 and is only ever set to 1 by loadDate, to a parsed number by
	 * invokeNativeMethodByTag, or lowered by one in backPage, which has no lower bound.
	 */
	int pageIndex;
	WebViewClient mWebClient;
	WebChromeClient mChromeClient;
	private static final String TAG = TwoDimensionalCode.class.getName();
	TwoCode twoCode;
	String resultStrEncode;
	String resultStrDecode;
	ImageView backBtn;
	Map<String, String> info = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_two_dimensional_code);
		
		//获取上个界面传来的字符串
		resultStrEncode = getIntent().getStringExtra("code");
		
		Log.d("decode", "当中启用新Activity显示");
		Log.d("decode", "************************************************************************************");
		Log.d("decode", "传入字串\n" + resultStrEncode);
		Log.d("decode", "************************************************************************************");
		
		initView();
		// Before API 17 a bridge hands the scanned page every public method, reflection included.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "android");
		// The raw extra goes straight to loadUrl, and the clients are attached only after the load
		// has started.
		webview.loadUrl(resultStrEncode);
		webview.requestFocus();
		webview.setWebViewClient(mWebClient);
		webview.setWebChromeClient(mChromeClient);
	}
	
	/**
	 * 解密数据，解析并刷新UI
	 */
	public void loadDate() {
		
		Gson gson = new Gson();
		
		// The shared key bytes become the key string using the platform's default charset.
		String keyStr = new String(ThreeDES.keyBytes);
		
		try {
			resultStrDecode = ThreeDES.decryptThreeDESECB(resultStrEncode, keyStr);
			
			Log.d("decode", "当中启用新Activity显示");
			Log.d("decode", "************************************************************************************");
			Log.d("decode", "传入字串\n" + resultStrDecode);
			Log.d("decode", "************************************************************************************");
			
			twoCode = gson.fromJson(resultStrDecode, TwoCode.class);
			url = twoCode.getUrl();
			txt.setText(twoCode.getTitle());
			// A successful parse puts the page counter back on the first page.
			pageIndex = 1;
			/**
			 * 当是链接时，加载网页
			 */
			if (twoCode.getType() != null && twoCode.getType().equals("link")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "android");
				// The same string that onCreate loaded is loaded again, not the parsed url.
				webview.loadUrl(resultStrEncode);
				webview.requestFocus();
				webview.setWebViewClient(mWebClient);
				webview.setWebChromeClient(mChromeClient);
			}
			
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			// Malformed JSON closes the screen, while any other failure, such as a decryption
			// error, is only printed and the page stays open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 成员变量的初始化
	 */
	public void initView() {
		txt = (TextView) findViewById(R.id.two_dimensional_code_title);
		backBtn = (ImageView) findViewById(R.id.two_dimensional_code_btn_back);
		backBtn.setOnClickListener(this);
		
		// Session cookies are cleared before each WebView use, so scanned pages start without an
		// earlier session.
		CookieManager.getInstance().removeSessionCookie();
        mWebClient = new MyWebClinet();
        mChromeClient = new MyWebChromeClient();
        
        webview = (WebView) findViewById(R.id.two_dimensional_code_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_dimensional_code_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 通过tag（url）调用方法
	 * @param todo 要调用方法的tag
	 */
    public void invokeNativeMethodByTag(String todo){
    	
    	// The two checks are independent, and a null tag throws before either one runs.
    	if(todo.equals("/Main/return")){
    		finish();
    	}
    	
    	if(todo.startsWith("/jjzy_tea/gotoNextView/")){
    		// The prefix is 23 characters long, so "/jjzy_tea/gotoNextView/3" yields "3" and sets
    		// pageIndex to 3. A non-numeric tail throws NumberFormatException.
    		String page = todo.substring(23);
    		pageIndex = Integer.parseInt(page);
    	}
    }
    
    /**
     * 返回上个网页
     */
    public void backPage(){
    	
    	// The page's own goBackToPrevView script handles the navigation, and the counter is
    	// lowered whether or not that function exists.
    	webview.loadUrl("javascript:goBackToPrevView()");
    	pageIndex = pageIndex - 1;
    	
    }
    
	/**
     * WebView清除
     */
	@Override
    protected void onDestroy() {
        webview.removeAllViews();
        webview.freeMemory();
        // The WebView is destroyed before the reference is dropped and before super.onDestroy
        // runs.
        webview.destroy();
        webview = null;
        super.onDestroy();
        System.gc();
    }
    
	/**
	 * WebViewClient：在应用内部跳转
	 */
    private class MyWebClinet extends WebViewClient {
        // 应用内部跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // opening another app.
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
	 * WebChromeClient
	 */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts fall back to the default WebChromeClient handling.
            return super.onJsAlert(view, url, message, result);
        }
    }
    
    /**
     * 扫描二维码提取信息用的类
     *
     */
    public class TwoCode{
    	/**
    	 * Gson fills these four fields from the decrypted JSON keys with the same names, and this
    	 * screen never reads platform.
    	 */
    	String url;
    	String title;
    	String type;
    	String platform;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getPlatform() {
			return platform;
		}
		public void setPlatform(String platform) {
			this.platform = platform;
		}
    	
    }
    
}
