/*
 * Fetches a timetable for a weekday and type by posting command 10131 to the modules endpoint
 * through HttpManager.httpPost.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class ScheduleApi {
	/**
     * 获取课程表
     * 
     * @param context
     * @param weekDay
     * @param type
     * @param classId	为 -1 时不传
     * @return
     * @throws AppException
     */
    public static final String listRequest(Context context, int weekDay,int type,int classId)
            throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10131");
        params.put("weekDay", weekDay);
        params.put("type", type);
        // -1 means no class filter: with classId -1 the key is left out entirely, while classId 5
        // adds classId=5 to the body.
        if(classId!=-1){
        params.put("classId", classId);
        }
        String url = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";
        return HttpManager.httpPost(context, url, "10131", params);
    }

}
