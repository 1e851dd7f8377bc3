/*
 * Builds request maps for general commands and sends each one with HttpManager.httpPost, returning
 * the response string unchanged. Each method puts a "cmd" entry whose value matches the command
 * code passed as the third httpPost argument, then adds its own fields; all of them post to one
 * shared endpoint. Apart from getChildrenRequest, which writes into the caller's map, every call
 * builds a fresh HashMap. The methods therefore share no state and can be called in any order. Any
 * AppException from HttpManager propagates to the caller.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient {

	/**
	 * 应用错误信息
	 * @param version
	 * @param systemVersion
	 * @param platform
	 * @param model
	 * @param screenSize
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static final String errorLogUploadRequest(Context context,String version,String systemVersion,String platform,String model,String screenSize,String content) throws AppException{

		// A new map per call keeps requests independent; HashMap accepts null values, so a null
		// version or model string is put as-is rather than rejected.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20004");
		params.put("appVersion", version);
		params.put("sysVersion", systemVersion);
		params.put("platform", platform);
		params.put("model", model);
		params.put("screenSize", screenSize);
		params.put("content", content);

		// The result is returned without parsing, so interpreting the response is left to the
		// caller.
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20004", params);
		return result;
	}

	/**
	 * 获取班级列表
	 * @return
	 * @throws AppException
	 */
	public static final String getClassListRequest(Context context) throws AppException{

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20005");

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20005", params);
		return result;
	}

	/**
	 * 获取学生列表
	 * @param classId
	 * @return
	 * @throws AppException
	 */
	public static final String getStudentsRequest(Context context,int classId) throws AppException{

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20006");
		// classId is autoboxed to an Integer, so the map holds a number rather than its string
		// form.
		params.put("id", classId);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20006", params);
		return result;
	}
	
	/**
	 * 宝宝信息列表
	 */
	public static final String getChildrenRequest(Context context,Map<String,Object> params) throws AppException{
		// The caller's map is modified in place: any existing "cmd" entry is replaced, and the key
		// stays in the map after the call returns.
		params.put("cmd", "20007");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20007", params);
		return result;
	}
	
	/**
	 * 获取学科列表
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public static final String getSubjectsRequest(Context context) throws AppException{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20008");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20008", params);
		return result;
	}
	
	
	/**
	 * APP版本信息
	 */
	public static final String updateAppRequest(Context context,String version) throws AppException{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20009");
		params.put("version", version);
		// terminal is fixed here, so callers supply only their version.
		params.put("terminal", "android");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20009", params);
		return result;
	}
	
	/**
	 * 学校消息
	 */
	public static final String schoolMessageRequest(Context context,String timestamp) throws AppException{
		// The ten codes below are sent together as one list under "items", in the order of the add
		// calls.
		List<String> items = new ArrayList <String>();
		
		items.add("10021");
		items.add("10051");
		items.add("10061");
		items.add("10073");
		items.add("51001");
		// String.valueOf(50001) yields "50001", the same kind of string entry as the literals
		// around it.
		items.add(String.valueOf(50001));
		items.add("10121");
		items.add("10026");
		items.add("10131");
		items.add("10201");

		// A null timestamp is sent as an empty string, so the dateTime key is always present; null
		// gives "", while any given value passes through unchanged.
		String dateTime = timestamp == null ? "" : timestamp;

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20010");
		params.put("dateTime",dateTime);
		params.put("items", items);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20010", params);
		return result;
	}

	/**
	 * 学校消息详情
	 */
	public static final String schoolMessageDetailRequest(Context context,String timestamp) throws AppException{
		// Only the first four codes of schoolMessageRequest's list are requested here, in the same
		// order.
		List<String> items = new ArrayList <String>();

		items.add("10021");
		items.add("10051");
		items.add("10061");
		items.add("10073");

		String dateTime = timestamp == null ? "" : timestamp;

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "20011");
		params.put("dateTime",dateTime);
		params.put("items", items);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/others", "20011", params);
		return result;
	}
	
}
