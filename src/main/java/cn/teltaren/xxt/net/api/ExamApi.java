/*
 * Requests exam result data through HttpManager.httpPost: a paged list of exams for a class, a
 * paged teacher view of one exam and subject, and the per-student detail for an exam and subject.
 * Each method builds its own map, puts a "cmd" equal to the code passed to httpPost, and returns
 * the response unparsed.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 成绩相关的服务
 */
public class ExamApi {

	/**
	 * 获取成绩列表
	 * @param context
	 * @param classId 班级ID
	 * @param page 当前页
	 * @param pageSize 每页多少
	 * @param examName 成绩单名称
	 * @return
	 * @throws AppException
	 */
	public static final String getExamListRequest(Context context,int classId,int page,
			int pageSize,String examName) throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10161");
		params.put("classId", classId);
		params.put("page", page);
		params.put("pageSize", pageSize);
		// examName may be null; HashMap keeps the null and the key is still sent, so the field is
		// never left out of the map.
		params.put("examName", examName);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10161", params);
		return result;
	}
	
	/**
	 * 老师获取成绩列表
	 * @param context
	 * @param page 当前页
	 * @param pageSize 每页多少
	 * @param examId 成绩单ID
	 * @param subjectId 学科ID
	 */
	public static final String getExamByTeatherRequest(Context context,int page,int pageSize,
			int examId,int subjectId) throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10162");
		params.put("page", page);
		params.put("pageSize", pageSize);
		// examId and subjectId together select the result, with page and pageSize paging through
		// it.
		params.put("examId", examId);
		params.put("subjectId", subjectId);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10162", params);
		return result;
	}
	
	/**
	 * 学生/家长获取详情
	 * @param context
	 * @param examId
	 * @param subjectId
	 */
	public static final String getExamByStudentORParentRequest(Context context,
			int examId,int subjectId) throws AppException {

		// Unlike the teacher call, no page or pageSize is sent; only examId and subjectId select
		// the result.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10163");
		params.put("examId", examId);
		params.put("subjectId", subjectId);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10163", params);
		return result;
	}

}
