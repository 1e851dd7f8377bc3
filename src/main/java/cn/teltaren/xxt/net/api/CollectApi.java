/*
 * Adds, removes and lists favourites, each through one HttpManager.httpPost call whose map carries
 * a "cmd" entry matching the command code. The add and cancel calls send the same type and id
 * pair, so a favourite is identified the same way in both.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏
 */
public class CollectApi {

	/**
	 * 收藏
	 * @param context
	 * @param type 收藏类型
	 * @param id 信息ID
	 * @return
	 */
	public static final String collectRequest(Context context,int type,long id) throws AppException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10171");
		params.put("type", type);
		// id is a long and goes into the map as a Long.
		params.put("id", id);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10171", params);
		return result;
	}
	
	/**
	 * 取消收藏
	 * @param context
	 * @param type 收藏类型
	 * @param id 信息ID
	 * @return
	 */
	public static final String cancelCollectRequest(Context context,int type,long id) throws AppException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10172");
		params.put("type", type);
		params.put("id", id);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10172", params);
		return result;
	}
	
	/**
	 * 获取收藏列表
	 * @param context
	 * @param type 类型
	 * @param page 当前页码
	 * @return
	 */
	public static final String getCollectListRequest(Context context,int type,int page) throws AppException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10173");
		params.put("type", type);
		params.put("page", page);
		// Page size is fixed at 20 here, so callers choose only type and page.
		params.put("pageSize", 20);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10173", params);
		return result;
	}
}
