/*
 * Posts notice requests to the modules endpoint via HttpManager.httpPost. One fetches a page of
 * notices by type, page size, update time and pull flag. The other sends a new notice with a date
 * range, class, title and content. Both build fresh maps with a cmd code matching the httpPost
 * code and return the response String.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class NoticeApi {
	
	/**
	 * 通知列表
	 * @param context
	 * @param updateTime	更新时间
	 * @param isPull	是否为上拽
	 * @param pageSize	每页显示结果数
	 * @param type	 	通知类型
	 * @return	通知列表
	 * @throws AppException
	 */
	public static final String noticeListRequest(Context context, int type, int pageSize, String updateTime, int isPull) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10051");
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("updateTime", updateTime);
		params.put("isPull", isPull);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10051", params);
	}
	/**
	 * Builds the notice body from scratch; all six fields are always put, so a null string goes
	 * into the map as a null value rather than being left out.
	 */
	public static final String noticeRequest(Context context,String startDate,String endDate,int classId, String title, String content) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10052");
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("classId", classId);
		params.put("title", title);
		params.put("content", content);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10052", params);
	}
	
}
