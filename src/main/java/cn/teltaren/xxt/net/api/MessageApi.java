/*
 * Sends messaging commands through HttpManager.httpPost, mostly to the messages endpoint and, for
 * chat, to the contacts endpoint, returning each response as a String. Some methods build their
 * own map and some add cmd to a caller's map. Several send the caller's map untouched, with the
 * command code passed only as httpPost's third argument. getSMSListRequest also merges device
 * details from AppContext.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class MessageApi{

	/**
	 * 获取消息列表
	 * 
	 * @param context
	 * @param dt
	 * @return
	 * @throws AppException
	 */
	public static final String getSMSListRequest(Context context, String dt) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10021");
		params.put("dt", dt);
		
		// Requires the application object to be an AppContext; otherwise the cast throws
		// ClassCastException.
		AppContext appContext = (AppContext)context.getApplicationContext();
		// Device-info entries are merged after cmd and dt, so a clashing key replaces them.
		params.putAll(appContext.getDeviceInfos());
		
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10021", params);
	}

	/**
	 * 发送群发消息
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String sendMassSMSRequest(Context context, Map<String, Object> params) throws AppException {
		// Changes the caller's map by setting cmd before sending it.
		params.put("cmd", "10023");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10023", params);
	}

	/**
	 * 获取模板
	 * 
	 * @param context
	 * @param updateTime
	 * @return
	 * @throws AppException
	 */
	public static final String getSMSTemplateRequest(Context context, String updateTime) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10024");
		params.put("updateTime", updateTime);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10024", params);
	}

	/**
	 * 发送聊天
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String sendChatSMSRequest(Context context, Map<String, Object> params) throws AppException {
		// No cmd entry is added here: the body is exactly what the caller put in, posted to the
		// contacts endpoint with code 10031.
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/contacts";
		return HttpManager.httpPost(context, url, "10031", params);
	}


	/**
	 * 发送信息
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String sendXxtSmsRequest(Context context, Map<String, Object> params) throws AppException {
		// The caller's map is sent unchanged; code 10028 travels only as the httpPost argument.
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10028", params);
	}
	
	/**
     * 发送信件信息
     * 
     * @param context
     * @param params
     * @return
     * @throws AppException
     */
    public static final String sendXxtMailBoxRequest(Context context, Map<String, Object> params) throws AppException {
        // Same endpoint and code 10028 as sendXxtSmsRequest; the two differ only in what the
        // caller places in params.
        String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
        return HttpManager.httpPost(context, url, "10028", params);
    }

	/**
	 * 将已读的数据反馈给服务器
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String feedbackReadedMessage(Context context, Map<String, Object> params) throws AppException {
		// No cmd key is added; the caller supplies the read-message fields, and 10022 goes only to
		// httpPost.
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10022", params);
	}

	
	/**
	 * 信件相关
	 * 得到历史消息接口
	 * 
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public static final String messageHistoryRequest(Context context, Map<String, Object> params) throws AppException {
		// Sets cmd on the caller's map, overwriting any earlier value.
		params.put("cmd", "10026");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10026", params);
	}

	/**
	 * 得到更新的消息接口
	 * 
	 * @param context
	 * @param msgId
	 * @return
	 * @throws AppException
	 */
	public static final String messageHistoryReceiveRequest(Context context, int msgId) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10027");
		params.put("msgId", msgId);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";
		return HttpManager.httpPost(context, url, "10027", params);
	}
}
