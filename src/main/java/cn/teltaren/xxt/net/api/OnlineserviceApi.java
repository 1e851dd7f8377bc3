/*
 * Talks to the online service endpoint through HttpManager.httpPost: one call fetches a page of
 * service messages, the other sends a message with a reply flag, and both return the response
 * String.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线服务的业务接口
 *
 */
public class OnlineserviceApi {

	/**
	 * 在线服务消息列表
	 * @param context
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws AppException
	 */
	public static String getOlworkList(Context context,int page,int pageSize) throws AppException{
		// No cmd entry is put in the body here; command 10201 reaches httpPost only as its code
		// argument.
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("page", page);
		params.put("pageSize", pageSize);
		return HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/olservice","10201", params);
	}
	
	/**
	 * 在线服务发送消息
	 * @param context
	 * @param content
	 * @param isReply	是否需要回复
	 * @return
	 * @throws AppException
	 */
	public static String olworkSendMsg(Context context,String content,boolean isReply) throws AppException{
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("content", content);
		// The boolean is sent as an int: true becomes 1 and false becomes 0.
		if(isReply){
			params.put("isNeedReply", 1);
		}else{
			params.put("isNeedReply", 0);
		}
		
		return HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/olservice","10202", params);
		
		
	}
	

}
