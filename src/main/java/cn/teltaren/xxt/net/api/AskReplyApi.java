/*
 * Sends question-and-answer commands through HttpManager.httpPost and returns the raw response
 * string. Each method either builds a new map or, for the ask and answer calls, stamps a "cmd"
 * entry into a map the caller has already filled. The public constants give named values for the
 * status and questioner arguments of problemListRequest.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class AskReplyApi {

    /**
     * Status filter values 0, 1 and 2 are declared as boxed Integer; passing one to
     * problemListRequest's int status parameter unboxes it.
     */
    public static final  Integer status_all=0;
	
    public static final  Integer status_solve=1;
	
    public static final  Integer status_null=2;
    
    
    /**
     * Questioner filter values are plain ints, 0 and 1, for problemListRequest's questioner
     * argument.
     */
    public static final int questioner_my=0;
    
    public static final int questioner_other=1;
    
    /**
     * 问题列表
     * @param context
     * @param id 学科ID
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String problemListRequest(Context context,int id,int status,int questioner,
    		int gradeId,int isPull,int page,int pageSize) throws AppException{

        // All eight arguments are sent as-is with no range checks, so a page of 0 or a negative
        // pageSize goes out unchanged.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10081");
        params.put("id", id);
        params.put("status", status);
        params.put("questioner", questioner);
        params.put("gradeId", gradeId);
        params.put("isPull", isPull);
        params.put("page", page);
        params.put("pageSize", pageSize);

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10081", params);
        return result;
    }

    /**
     * 获取问题详情
     * @param context
     * @param id 问题ID
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String problemDetailRequest(Context context,int id) throws AppException{

        // A fresh map with only cmd and the question id; nothing is cached between detail
        // requests.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10082");
        params.put("id", id);

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10082", params);
        return result;
    }

    /**
     * 提问
     * @param context
     * @param params
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String askQuestionRequest(Context context, Map<String, Object> params) throws AppException{

        // Writes into the caller's map, replacing any earlier cmd value; the other question fields
        // must already be in params.
        params.put("cmd", "10083");

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10083", params);
        return result;
    }

    /**
     * 回答
     * @param context
     * @param params
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String answerQuestionRequest(Context context,Map<String,Object> params) throws AppException{

        // Same pattern as askQuestionRequest: the caller's map is mutated, and the answer fields
        // must be present before the call.
        params.put("cmd", "10084");

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10084", params);
        return result;
    }

    /**
     * 年级列表
     * @param context
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String getGradeListRequest(Context context) throws AppException{

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10085");

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10085", params);
        return result;
    }
    
    /**
	 * 是否绑定年级ID
	 */
	public static final String isBindingGradeId(Context context) throws cn.teltaren.xxt.AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10086");

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10086", params);
		return result;
	}
	
	/**
	 * 获取最近更新时间
	 * 
	 * @param context
	 * @param update_time
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String getLastUpdate(Context context, String update_time) throws cn.teltaren.xxt.AppException {

		// update_time may be null; HashMap stores the null and it is passed on unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10087");
		params.put("updateTime", update_time);

		String string = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10086", params);
		return string;
	}
    
    
}
