/*
 * Lists and sends feedback via HttpManager.httpPost. sendRequest also merges device information
 * taken from the application object into its request.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class FeedbackApi {

	/**
	 * 意见反馈列表
	 * @param context
	 * @param isPull 是否下拉
	 * @param numPerPage 一页加载多少条
	 * @param dt 更新时间戳
	 * @return
	 * @throws AppException
	 */
	public static final String listRequest(Context context,int isPull,int numPerPage,String dt) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10091");
		params.put("isPull",isPull);
		params.put("pageSize",numPerPage);
		// dt is sent under "updateTime" and passes through even when null.
		params.put("updateTime",dt);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10091", params);
		return result;
	}
	
	/**
	 * 发送意见反馈
	 * @param context
	 * @param content 内容
	 * @return
	 * @throws AppException
	 */
	public static final String sendRequest(Context context,String content) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10092");
		params.put("content",content);
		
		// Requires the application context to be an AppContext; otherwise the cast throws
		// ClassCastException before any request is sent.
		AppContext app = ((AppContext)context.getApplicationContext());
		
		// putAll runs after cmd and content are set, so a device info entry with either key would
		// replace them.
		params.putAll(app.getDeviceInfos());

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10092", params);
		return result;
	}

}
