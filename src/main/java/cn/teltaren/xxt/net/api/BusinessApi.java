/*
 * Requests the external link list with a single HttpManager.httpPost call whose map carries only
 * the cmd entry, and returns the response string unparsed.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部应用
 */
public class BusinessApi {
	/**
	 * 外部链接
	 * @param context
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String webUrlRequest(Context context) throws AppException {

		// A fresh map per call, so nothing is kept between requests.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10101");

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10101", params);
		return result;
	}
}
