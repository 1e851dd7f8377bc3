/*
 * Fetches attendance information with one HttpManager.httpPost call that sends only the dateTime
 * value and returns the raw response.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class AttendanceApi {

	/**
	 * 家长获取考勤信息
	 * @param context
	 * @param timetamp
	 * @return
	 */
    public static String getAttendanceForParent(Context context,String timetamp) throws AppException {
    	// No cmd key is put, so the command code reaches HttpManager only as the third argument; a
    	// null timetamp is stored as null.
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("dateTime", timetamp);
    	String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/attend", "51001", params);
    	return result;
    }
	
}
