/*
 * Handles public message requests on the messages endpoint: listing messages for a pid and dt,
 * posting a comment on a detail item, and paging through that item's comments. Each method builds
 * a new HashMap with a cmd code matching the code given to HttpManager.httpPost and returns the
 * response String.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class PublicMsgApi {

	/**
	 * 公众消息列表
	 * 
	 * @param context
	 * @param pid
	 * @param dt
	 * @return
	 * @throws AppException
	 */
	public static final String getPublicMsgListRequest(Context context, int pid,
			String dt) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10029");
		params.put("pid", pid);
		params.put("dt", dt);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10029", params);
	}

	/**
	 * 发表评论
	 * 
	 * @param context
	 * @param detailId
	 * @param content
	 * @param userName
	 * @return
	 * @throws AppException
	 */
	public static final String commentPublicMsgRequest(Context context,
			String detailId, String content, String userName)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The comment body carries detailId, content and userName; nulls are stored as null map
		// values, not dropped.
		params.put("cmd", "100213");
		params.put("detailId", detailId);
		params.put("content", content);
		params.put("userName", userName);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "100213", params);
	}
	/**
	 * 公众消息评论列表
	 * 
	 * @param context
	 * @param detailId
	 * @param pageSize
	 * @param page
	 * @return
	 * @throws AppException
	 */
	public static final String getPublicMsgCommemtListRequest(Context context, String detailId, int pageSize, int page)
			throws AppException {
		Map<String, Object> parme = new HashMap<String, Object>();
		parme.put("cmd", "100214");
		parme.put("detailId", detailId);
		// Comments are paged by page number and page size, unlike the updateTime and isPull paging
		// used by other list calls.
		parme.put("pageSize", pageSize);
		parme.put("page", page);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "100214", parme);
	}
}
