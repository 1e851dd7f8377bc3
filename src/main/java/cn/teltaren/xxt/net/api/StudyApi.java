/*
 * Covers the study centre and app subscription commands: listing study items, fetching a study
 * URL, reporting clicks, listing apps, subscribing and unsubscribing, reading UI effect settings
 * and fetching ad images. Each posting method builds a new HashMap, usually with a cmd code, sends
 * it to the modules endpoint with HttpManager.httpPost and returns the response String.
 * getAppDetailUrl differs: it posts nothing itself but builds a GET address from AppContext's app
 * info and hands it to HttpManager.toServer.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class StudyApi {

	/**
	 * 获取学习列表
	 * @param context 上下文
	 * @param dt
	 * @return
	 * @throws AppException
	 */
	public static final String getStudyListRequest(Context context, String dt)throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("cmd", "10141");
		params.put("dt", dt);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10141", params);
	}
	
	/**
	 * 获取请求网址Url
	 * @param context
	 * @param id
	 * @param name
	 * @param type
	 * @return
	 * @throws AppException
	 */
	public static final String getStudyURLRequest(Context context,String id,String name,int type)throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("cmd", "10142");
		params.put("id", id);
		params.put("name", name);
		params.put("type", type);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10142", params);
	}
	
	/**
	 * 上报学习中心点击数
	 * @param context
	 * @param id
	 * @param name
	 * @param type
	 * @return
	 * @throws AppException
	 */
	public static final String adClicksRequest(Context context,String id,String name,int type)throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		
		// Takes the same id, name and type fields as getStudyURLRequest, but is sent under command
		// 10143.
		params.put("cmd", "10143");
		params.put("id", id);
		params.put("name", name);
		params.put("type", type);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "10143", params);
	}
	
	/**
	 *  应用列表
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws AppException 
	 */
	public static final String  getAppListRequest(Context context,int page,int pageSize,String searchStr,int orderType) throws AppException{
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("cmd", "30001");
		params.put("page", page);
		params.put("pageSize", pageSize);
		params.put("searchStr", searchStr);
		params.put("orderType", orderType);
		// terminal is always the literal android for this client.
		params.put("terminal", "android");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "30001", params);
		
	}
	
	public static final String getAppDetailUrl(Context context,String appId){
	  // The query already starts with terminal=android, so every later parameter is appended with
	  // an ampersand.
	  String url = "http://203.0.113.10:3005/mobile/pull/web/thirdparty/detail?terminal=android";
	  AppContext appContext = (AppContext)context.getApplicationContext();
	  // Requires the application object to be an AppContext; a key missing from getAppInfo is
	  // concatenated as the text null, for example userId=null.
	  Map<String, Object> map = appContext.getAppInfo();
	  url+="&userId="+map.get("userId")+"&userType="+map.get("userType")+"&areaAbb="+map.get("areaAbb")+"&account="+map.get("account")+"&appId="+appId+"&schoolId="+map.get("schoolId")+"&classId="+map.get("classId");
	  
	  url+="&version=2.0.6";
	  // Returns whatever toServer produces from the assembled address; no AppException is declared
	  // because nothing is posted here.
	  return HttpManager.toServer(url);
	}
	
	public static String unSubscribe(Context context, int appId) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "30003");
		// The int appId is sent under the key id.
		params.put("id", appId);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
		return HttpManager.httpPost(context, url, "30003", params);
	}
	
	public static String getMysubscribeList(Context context, int page, int pageSize,String searchStr,int ids[]) throws AppException {
	  Map<String,Object> params = new HashMap<String, Object>();
      params.put("cmd", "30002");
      params.put("page", page);
      params.put("pageSize", pageSize);
      params.put("searchStr", searchStr);
      // The int array is put into the map as the array object itself.
      params.put("ids", ids);
      params.put("terminal", "android");
      String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
      return HttpManager.httpPost(context, url, "30002", params);
	}
	public static String getUiEffect(Context context, int appId) throws AppException {
	  Map<String,Object> params = new HashMap<String, Object>();
      params.put("cmd", "30005");
      params.put("id", appId);
      String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
      return HttpManager.httpPost(context, url, "30005", params);
	}
	public static String subscribeApp(Context context, int appId,int requestType) throws AppException {
      Map<String,Object> params = new HashMap<String, Object>();
      params.put("cmd", "30004");
      params.put("id", appId);
      // requestType is sent along with the app id under command 30004.
      params.put("requestType", requestType);
      String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
      return HttpManager.httpPost(context, url, "30004", params);
	}
	
	 /**
     * 获取所有业务广告
     * 
     * @return
     * @throws AppException
     */
    public static String getAdImages(Context context) throws AppException {
        // The body map stays empty: no cmd entry or fields are added, and 30007 is passed only as
        // the httpPost code.
        Map<String, Object> params = new HashMap<String, Object>();

        String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
        return HttpManager.httpPost(context, url, "30007", params);
    }

}
