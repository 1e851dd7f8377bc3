/*
 * Loads teacher reference data (classes, students per class, subjects and grades) for one user id
 * and type. Each getter first queries its DAO. If a listener is given and the cache is non-empty,
 * it answers at once on the caller's thread. Otherwise a new thread fetches from the server,
 * replaces the cached rows when the reply is non-empty, and posts exactly one message to a
 * Handler. That message is `what` 1 with the item list, or -1 with the exception. initTeacherData
 * chains these calls: once the classes arrive, it refreshes every class's students in the
 * background and notifies no one.
 */
package cn.teltaren.xxt.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.db.dao.ClassDao;
import cn.teltaren.xxt.db.dao.GradeDao;
import cn.teltaren.xxt.db.dao.StudentDao;
import cn.teltaren.xxt.db.dao.SubjectDao;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.api.AskReplyApi;
import cn.teltaren.xxt.net.response.GetClassListResponse;
import cn.teltaren.xxt.net.response.GetGradeResponse;
import cn.teltaren.xxt.net.response.GetStudentResponse;
import cn.teltaren.xxt.net.response.GetSubjectsResponse;

import java.util.List;

/**
 * 老师端数据预加载、非指定事件加载等管理器
 * 
 */
public class TeacherHelper {

	static final String TAG = TeacherHelper.class.getSimpleName();
	
	/**
	 * Called on the caller's thread for cache hits and on the handler's thread for network
	 * results.
	 */
	public static interface AjaxHttpRequestListener<T> {
		public void requestSuccess(List<T> list);
		public void requestFailed(String msg);
	}

	//------------------------------- 班级相关方法 ---------------------------------------//
	
	/**
	 * 初始化老师数据（加载班级和学生）
	 * @param context
	 */
	public static void initTeacherData(final Context context, final int userId, final int userType){
		Log.i(TAG, "正在加载班级列表...");
		// 1、加载班级
		getClassList(context, userId, userType, new AjaxHttpRequestListener<ClassItem>() {
			// May run synchronously from the cache or later from the handler; both paths pass the
			// same kind of list.
			public void requestSuccess(final List<ClassItem> list) {
				// 2、无异常的话后台加载各班级下的学生列表
				if(list != null && list.size() > 0){
					// Classes are handled one after another on one thread. A failure for one class
					// is caught and logged, so the remaining classes still load.
					new Thread(){
						@Override
						public void run() {
							Log.i(TAG, "正在加载学生列表...");
							StudentDao dao = new StudentDao(context);
							for(ClassItem c : list){
								try {
									int classId = c.getId();
									String api = ApiClient.getStudentsRequest(context, classId);
									GetStudentResponse response = HttpManager.jsonParse(api, GetStudentResponse.class);
									// Tags each student with its class id before the students are
									// stored.
									response.setClassIdToItems(classId);
									List<Student> items = response.getItems();
									// Rows for the class are replaced only when the server
									// returned students, so an empty reply keeps the old cache.
									if(items != null && items.size() > 0){
										// 缓存相关班级下的学生列表到本地数据库列表
										dao.deleteByClassId(userId, userType, classId);
										dao.insert(items, userId, userType);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				}
			}
			// Failure is ignored, and no students are loaded.
			public void requestFailed(String msg) {
			}
		});
	}
	
	/**
	 * 获取班级列表，如果当前有则直接返回，没有则发送网络请求
	 * @param context
	 * @param userId
	 * @param userType
	 * @param listener
	 */
	public static void getClassList(final Context context, final int userId, final int userType, 
			final AjaxHttpRequestListener<ClassItem> listener){
		// 如果本地缓存中有则去缓存
		final ClassDao classDao = new ClassDao(context);
		List<ClassItem> list = classDao.queryClassItemList(userId, userType);
		// A null listener skips the cache and always fetches from the network, which still
		// refreshes the stored rows.
		if(listener != null && list != null && list.size() > 0){
			listener.requestSuccess(list);
		}else{
			// 接收异步回调
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// The list is passed through unchanged, so it can be null or empty if the
					// server returned no items.
					if(msg.what == 1){
						// 获取传递回来的数据
						@SuppressWarnings("unchecked")
						List<ClassItem> list = (List<ClassItem>) msg.obj;
						// 获取传递回来的回调接口
						if(listener != null){
							listener.requestSuccess(list);
						}
					}else{
						if(listener != null){
							listener.requestFailed("班级加载失败");
						}
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					Log.i(TAG, "正在加载班级列表...");
					Message msg = handler.obtainMessage();
					try {
						String api = ApiClient.getClassListRequest(context);
						GetClassListResponse response = HttpManager.jsonParse(api, GetClassListResponse.class);
						msg.what = 1;
						// The message is filled in before caching. If deleteAll or insert throws,
						// the catch block overwrites it with -1, so the listener sees a failure
						// even though the fetch worked.
						msg.obj = response.getItems();
						List<ClassItem> items = response.getItems();
						// 缓存相关班级列表信息到本地数据库列表
						if(items != null && items.size() > 0){
							// Deletes all of this user's classes and then inserts the new list, so
							// the cache matches the server's latest non-empty reply.
							classDao.deleteAll(userId, userType);
							classDao.insert(items, userId, userType);
						}
					}catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}finally{
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	//------------------------------- 学生相关方法 ---------------------------------------//
	
	/**
	 * 获取指定班级的学生列表，如果当前有则直接返回，没有则发送网络请求
	 * @param context
	 * @param classId
	 * @param userId
	 * @param userType
	 * @param listener
	 */
	public static void getStudentList(final Context context, final int classId, 
			final int userId, final int userType,
			final AjaxHttpRequestListener<Student> listener){
		// 如果本地缓存中有则去缓存
		final StudentDao studentDao = new StudentDao(context);
		List<Student> list = studentDao.queryStudentList(classId, userId, userType);
		if(listener != null && list != null && list.size() > 0){
			listener.requestSuccess(list);
		}else{
			// 接收异步回调
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1){
						// 获取传递回来的数据
						@SuppressWarnings("unchecked")
						List<Student> list = (List<Student>) msg.obj;
						// Sets the class id again on the handler thread for every delivered
						// student.
						for(Student item : list){
							item.setClassId(classId);
						}
						// 获取传递回来的回调接口
						if(listener != null){
							listener.requestSuccess(list);
						}
					}else{
						if(listener != null){
							listener.requestFailed("学生列表加载失败");
						}
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						Log.i(TAG, "正在初始化学生列表...");
						String api = ApiClient.getStudentsRequest(context, classId);
						GetStudentResponse response = HttpManager.jsonParse(api, GetStudentResponse.class);
						response.setClassIdToItems(classId);
						msg.what = 1;
						msg.obj = response.getItems();
						List<Student> items = response.getItems();
						// 缓存相关班级下的学生列表到本地数据库列表
						if(items != null && items.size() > 0){
							// Only this class's rows are replaced; other classes' cached students
							// stay.
							studentDao.deleteByClassId(userId, userType, classId);
							studentDao.insert(items, userId, userType);
						}
					}catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}finally{
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	//------------------------------- 科目相关方法 ---------------------------------------//

	/**
	 * 获取科目列表，如果当前有则直接返回，没有则发送网络请求
	 * @param context
	 * @param userId
	 * @param userType
	 * @param listener
	 */
	public static void getSubjectList(final Context context, final int userId, final int userType,
			final AjaxHttpRequestListener<Subject> listener){
		// 如果本地缓存中有则去缓存
		final SubjectDao subjectDao = new SubjectDao(context);
		List<Subject> list = subjectDao.querySubjectList(userId, userType);
		if(listener != null && list != null && list.size() > 0){
			listener.requestSuccess(list);
		}else{
			// 接收异步回调
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1){
						// 获取传递回来的数据
						@SuppressWarnings("unchecked")
						List<Subject> list = (List<Subject>) msg.obj;
						// 获取传递回来的回调接口
						if(listener != null){
							listener.requestSuccess(list);
						}
					}else{
						if(listener != null){
							listener.requestFailed("科目列表加载失败");
						}
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						Log.i(TAG, "正在加载科目列表...");
						String api = ApiClient.getSubjectsRequest(context);
						GetSubjectsResponse res = HttpManager.jsonParse(api, GetSubjectsResponse.class);
						msg.what = 1;
						msg.obj = res.getItems();
						List<Subject> items = res.getItems();
						// 缓存科目列表到本地数据库列表
						if(items != null && items.size() > 0){
							// Deletes and reinserts, so the cached subjects mirror the last
							// non-empty reply.
							subjectDao.deleteAll(userId, userType);
							subjectDao.insert(items, userId, userType);
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}finally{
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 获取年级列表，如果当前有则直接返回，没有则发送网络请求
	 * @param context
	 * @param userId
	 * @param userType
	 * @param listener
	 */
	public static void getGradeList(final Context context, final int userId, final int userType,
			final AjaxHttpRequestListener<Grade> listener){
		// 如果本地缓存中有则去缓存
		final GradeDao subjectDao = new GradeDao(context);
		List<Grade> list = subjectDao.queryGradeList(userId, userType);
		if(listener != null && list != null && list.size() > 0){
			listener.requestSuccess(list);
		}else{
			// 接收异步回调
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1){
						// 获取传递回来的数据
						@SuppressWarnings("unchecked")
						List<Grade> list = (List<Grade>) msg.obj;
						// 获取传递回来的回调接口
						if(listener != null){
							listener.requestSuccess(list);
						}
					}else{
						if(listener != null){
							listener.requestFailed("科目列表加载失败");
						}
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						Log.i(TAG, "正在初始化年级列表...");
						// 获取年级列表
						String api = AskReplyApi.getGradeListRequest(context);
						GetGradeResponse res = HttpManager.jsonParse(api, GetGradeResponse.class);
						msg.what = 1;
						msg.obj = res.getItems();
						List<Grade> items = res.getItems();
						// 缓存年级列表到本地数据库列表
						if(items != null && items.size() > 0){
							// As with subjects, the old grade rows are removed only when new ones
							// arrived.
							subjectDao.deleteAll(userId, userType);
							subjectDao.insert(items, userId, userType);
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}finally{
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
}
