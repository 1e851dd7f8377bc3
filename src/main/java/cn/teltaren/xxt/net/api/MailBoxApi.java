/*
 * Posts a mailbox list request and a homework list request to the modules endpoint through
 * HttpManager.httpPost and returns the response String. mailBoxListRequest sends the caller's map
 * after adding cmd, while homeworkListRequest builds its own map of paging fields.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class MailBoxApi {
	
	/**
	 * 信箱列表接口
	 * @param context
	 * @param params	请求参数
	 * @return	信箱列表
	 * @throws AppException
	 */
	public static final String mailBoxListRequest(Context context, Map<String, Object> params) throws AppException{
		// The caller's map gains or overwrites its cmd entry before it is sent.
		params.put("cmd", "10062");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10062", params);
	}
	
	/**
	 * 家庭作业列表接口
	 * @param context
	 * @param updateTime	更新时间
	 * @param isPull	是否为上拽
	 * @param pageSize	每页显示结果数
	 * @return	作业列表
	 * @throws AppException
	 */
	public static final String homeworkListRequest(Context context, String updateTime, int isPull, int pageSize) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10061");
		params.put("updateTime", updateTime);
		params.put("isPull", isPull);
		params.put("pageSize", pageSize);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10061", params);
	}
}
