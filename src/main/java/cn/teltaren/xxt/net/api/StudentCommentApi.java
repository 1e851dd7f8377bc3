/*
 * Wraps the teacher comment commands 10071 to 10075 for the modules endpoint: paging the comment
 * list, fetching one comment by id, paging a student's comment history, loading templates, and
 * sending a comment to students. Every method builds a fresh HashMap, sets cmd to the same code it
 * passes to HttpManager.httpPost, and returns the server response String. An AppException from the
 * post reaches the caller.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class StudentCommentApi {
	
	/**
	 * 老师评语接口
	 * @param updateTime	更新时间
	 * @param isPull		是否为上拽
	 * @param pageSize		每页显示结果数
	 * @return	老师评语列表
	 * @throws AppException
	 */
	public static final String listRequest(Context context, String updateTime, int isPull, int pageSize) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10071");
		// The list is paged by updateTime and isPull rather than by page number, with pageSize as
		// the item count.
		params.put("updateTime", updateTime);
		params.put("isPull", isPull);
		params.put("pageSize", pageSize);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10071", params);
	}
	
	/**
	 * 获取学生评语接口 详细
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static final String detailRequest(Context context,  long id) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10072");
		// id is a long, so it is stored in the map as a Long.
		params.put("id", id);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10072", params);
	}
	
	/**
	 * 学生评语历史记录接口
	 * @param id	学生Id		
	 * @param updateTime	更新时间		
	 * @param isPull		是否为上拽
	 * @param pageSize	每页显示结果数
	 * @return
	 * @throws AppException
	 */
	public static final String historyRequest(Context context, Integer id, String updateTime, int isPull, int pageSize, int schoolId, int userId, String areaAbb, int userType) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10073");
		// id is an Integer and may be null; a null is stored in the map as a null value.
		params.put("id", id);
		params.put("updateTime", updateTime);
		params.put("isPull", isPull);
		params.put("pageSize", pageSize);
		// The identity fields schoolId, userId, areaAbb and userType are passed in explicitly here
		// and are not read from AppContext.
		params.put("schoolId", schoolId);
		params.put("userId", userId);
		params.put("areaAbb", areaAbb);
		params.put("userType", userType);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10073", params);
	}
	
	/**
	 * 获取模板请求接口
	 * @param updateTime	更新时间
	 * @return 
	 * @throws AppException
	 */
	public static final String templateRequest(Context context, String updateTime) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10074");
		params.put("updateTime", updateTime);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10074", params);
	}
	
	/**
	 * 学生评语发送接口
	 * @param context
	 * @param studentIds  学生id
	 * @param studentNames 学生名字
	 * @param comment 	评论内容
	 * @param rank		等级
	 * @return	
	 * @throws AppException
	 */
	public static final String sendRequest(Context context, String studentIds, String studentNames, String comment, int rank) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10075");
		// ids and name are single Strings, so several students reach the server as one string for
		// each field.
		params.put("ids", studentIds);
		params.put("name", studentNames);
		params.put("comment", comment);
		params.put("rank", rank); 
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10075", params);
	}
}
