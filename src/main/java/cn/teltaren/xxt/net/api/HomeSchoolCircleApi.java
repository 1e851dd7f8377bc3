/*
 * Handles the home-school circle feed: listing posts, publishing, commenting, liking and fetching
 * comment lists, plus fetching, deleting or syncing deleted posts by id. Every request goes
 * through HttpManager.httpPost, and the response string is returned as-is. dynamicListRequest and
 * myMessageListRequest post the caller's map unchanged. The other methods that take a caller's map
 * put their cmd into it first, and the rest build their own maps.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class HomeSchoolCircleApi {

	/**
	 * 获取动态列表
	 * @param context
	 * @param params 请求参数
	 * @return
	 * @throws AppException
	 */
	public static final String dynamicListRequest(Context context,Map<String, Object> params) throws AppException {
		// The caller's map is sent untouched: no cmd entry is added, so what the caller put there
		// is exactly what goes out, with the command code carried only by the third argument.
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10041", params);
		return result;
	}
	
	/**
	 * 发布动态
	 * @param context
	 * @param params 请求参数
	 * @return
	 * @throws AppException
	 */
	public static final String sendDynamicRequest(Context context,Map<String, Object> params) throws AppException {
		// Overwrites any cmd already in the caller's map, so the post content fields must be
		// filled in beforehand.
		params.put("cmd", "10042");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10042", params);
		return result;
	}
	
	/**
	 * 评论
	 * @param context
	 * @param mid 空间消息Id
	 * @param content 内容
	 * @return
	 * @throws AppException
	 */
	public static final String sendCommentRequest(Context context,int mid,String content) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10043");
		// The message id is sent under the key "id", the same key praiseRequest uses.
		params.put("id", mid);
		params.put("content", content);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10043", params);
		return result;
	}
	
	/**
	 * 点赞
	 * @param context
	 * @param mid 空间消息Id
	 * @return
	 * @throws AppException
	 */
	public static final String praiseRequest(Context context,int mid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10044");
		params.put("id", mid);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10044", params);
		return result;
	}
	
	/**
	 * 获取点赞/评论列表
	 * @param context
	 * @param params 请求参数
	 * @return
	 * @throws AppException
	 */
	public static final String commentListRequest(Context context,Map<String, Object> params) throws AppException {
		// Paging or filter fields come from the caller's map; only cmd is set here.
		params.put("cmd", "10045");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10045", params);
		return result;
	}

	/**
	 * Posts the caller's map as given, like dynamicListRequest, with no cmd entry added here.
	 */
	public static final String myMessageListRequest(Context context, Map<String, Object> params) throws cn.teltaren.xxt.AppException {
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10046", params);
		return result;
	}
	
	/**
	 * 根据ID获取信息
	 * @param context
	 * @param id
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String getCircleByNet(Context context, int id) throws cn.teltaren.xxt.AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("cmd", "10047");
		params.put("id", id);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10047", params);
		return result;
	}
	
	/**
	 * 根据ID删除信息
	 * @param context
	 * @param id
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String deleteCircleMsgById(Context context, int id) throws cn.teltaren.xxt.AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		
		// Uses the same "id" key as getCircleByNet; the result string is returned so the caller
		// can check the outcome.
		params.put("cmd", "10048");
		params.put("id", id);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10048", params);
		return result;
	}
	
	/**
	 * 获取已删除信息的ID
	 * @param context
	 * @param fid
	 * @param id
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static String getDeleteCircleMsgIds(Context context, int fid, int id) throws cn.teltaren.xxt.AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("cmd", "10049");
		params.put("fid", fid);
		// The id argument is sent under the key "lid", not "id", while fid keeps its own name.
		params.put("lid", id);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10049", params);
		return result;
	}
}
