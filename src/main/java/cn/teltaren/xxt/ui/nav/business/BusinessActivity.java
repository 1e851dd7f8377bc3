/*
 * Reuses the study browser page for the business centre: it supplies its own title, address
 * request and failure text, and StudyBrowserActivity does the fetching, loading and display.
 */
package cn.teltaren.xxt.ui.nav.business;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.net.api.BusinessApi;
import cn.teltaren.xxt.ui.study.StudyBrowserActivity;

/**
 * 业务中心（教师为业务协办）：向服务器取得业务页面地址（10101），在WebView中打开
 */
public class BusinessActivity extends StudyBrowserActivity {

	/**
	 * The same names as the entry in the settings: teachers (userType 1) get "业务协办".
	 */
	@Override
	protected String pageTitle() {
		return userType == 1 ? "业务协办" : "业务中心";
	}

	@Override
	protected String requestPage() throws AppException {
		return BusinessApi.webUrlRequest(aContext);
	}

	@Override
	protected String failText() {
		return "业务地址获取失败";
	}
}
