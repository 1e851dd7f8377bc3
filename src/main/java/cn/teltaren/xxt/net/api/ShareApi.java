/*
 * Builds share requests and posts them to the modules endpoint with HttpManager.httpPost,
 * returning the response String. Each method accepts an optional caller map and creates one when
 * it is null. It then sets its own keys, so a supplied map is changed and its existing entries for
 * those keys are replaced.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公用 分享接口
 * 
 */
public class ShareApi {

	/**
	 * 分享接口
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String shareRequest(Context context,
			Map<String, Object> params, int Id, int fromType, int ToType,
			String userName,int jxqType) throws AppException {
		// A null map is replaced by a new one, so the puts below never hit a null reference.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("cmd", "10181");
		params.put("id", Id);
		params.put("type", fromType);
		params.put("mothed", ToType);
		params.put("userName", userName);
		// jxqType is included only when ToType is 1; for ToType 2, for example, the body carries
		// no jxqType key.
		if (ToType == 1) {
			params.put("jxqType", jxqType);
		}

		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10181", params);
	}

	/**
	 * 安卓客户端只分享文字
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String androidShareTXTRequest(Context context,
			Map<String, Object> params, String content, String userName)
			throws AppException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("cmd", "10182");
		params.put("content", content);
		params.put("userName", userName);

		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10182", params);
	}

	/**
	 * 安卓客户端分享图片集
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String androidShareImageRequest(Context context,
			Map<String, Object> params, List<Image> image, String userName)
			throws AppException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("cmd", "10182");
		// The List of Image objects is put into the map as the list object itself, under the key
		// images.
		params.put("images", image);
		params.put("userName", userName);

		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10182", params);
	}
}
