/*
 * Fetches magazine data on the inherited pool thread and mirrors it into local SQLite through
 * MagazineDao and GlobalDao. GetMagazine posts the user's identity and the stored
 * MAGAZINE_UPDATE_TIME, then applies each returned item's status to the magazine, chapter and menu
 * tables. It also stores read counts and the new update time, and always answers from the local
 * table on the main thread through mHandler. updateMagazineReadNumber reports a read and on
 * success raises the local count by one. GetMagazineMenu stores the table of contents and its
 * chapter rows, flagging head chapters.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.content.Context;
import android.util.Log;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.GlobalItem;
import cn.teltaren.xxt.db.bean.MagazineChapterItem;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.MagazineMenu;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.GlobalDao;
import cn.teltaren.xxt.db.dao.MagazineDao;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.MagazineGetMenuResponse;
import cn.teltaren.xxt.net.response.MagazineResponse;
import cn.teltaren.xxt.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTMagazineService extends AsyncDatabaseUpdater{
	/**
	 * Command codes are sent both as the cmd parameter and as the third argument of
	 * HttpManager.httpPost.
	 */
	public static final int CMD_MAGAZINE = 50001;
	public static final int CMD_MAGAZINE_COMBINE=60001;
	public static final int CMD_MAGAZINE_GET_MENU = 50002;
	public static final int CMD_MAGAZINE_UPDATE_READ_NUMBER = 50003;
	/**
	 * resultState 1 means success; 0 is treated as a failure, and any other value gets
	 * method-specific handling.
	 */
	public static final int RESPONSE_STATE_SUCCESS = 1;
	public static final int NETWORK_STATUS_200 = 200;
	public static final int NETWORK_STATUS_300 = 300;
	public static final int NETWORK_STATUS_404 = 404;

	/**
	 * 获取杂志列表
	 * @param context
	 * @param userInfo
	 * @param callback
	 */
	public static void GetMagazine(Context context, final UserInfo userInfo, final ReturnGetMagazineCallback callback){
		// The DAOs are created on the caller's thread and used only on the pool thread.
		final MagazineDao magazineDao = new MagazineDao(context, userInfo);
		final GlobalDao globalDao = new GlobalDao(context, userInfo);
		
		pool.execute(new Runnable() {
			MagazineResponse response = null;
			@Override
			public void run() {
				GlobalItem global_update_time = null;
				// The stored update time is sent with the request; after a successful call with a
				// non-blank updateTime it is replaced below.
				global_update_time = globalDao.query_one("MAGAZINE_UPDATE_TIME");
				
				Gson gson = new Gson();
				UserInfo user = userInfo;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cmd", CMD_MAGAZINE);
				params.put("schoolId", user.getSchoolId());
				params.put("userId", user.getUserId());
				params.put("userType", user.getAccountType());
				params.put("areaAbb", user.getAreaAbb());
				params.put("classId", user.getClassId());
				params.put("updateTime", global_update_time.getValue());
				params.put("account", user.getAccount());
				params.put("version", "2.0.6");

				String responseStr = null;
				try {
					responseStr = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/magazine", String.valueOf(CMD_MAGAZINE), params);
					// A null reply or the connection-failure text leaves the local tables
					// unchanged and continues with an empty response.
					if(responseStr == null 
							|| responseStr.equals("连接服务器失败")){
						response = new MagazineResponse();
					} else {
						response = gson.fromJson(responseStr, MagazineResponse.class);
						if(response==null
								|| response.getResultState()==0){
							response = new MagazineResponse();
						} else {
							if(response.getResultState()==RESPONSE_STATE_SUCCESS){
								if(response.getItems()!=null && response.getItems().size()>0){
									List<MagazineItem> items = response.getItems();
									for(MagazineItem item:items){
										// Status 0 deletes the magazine, and statuses 1 and 2
										// insert it. Status 3 first deletes that post's chapters
										// and menu, then inserts the item. Any other status is
										// ignored.
										switch(item.getStatus()){
										case 0:
											Log.d("业务逻辑", "杂志状态为::"+"hide");
											magazineDao.magazine_delete(item.getPostId());
											break;
										case 1:
											Log.d("业务逻辑", "杂志状态为::"+"show");
											magazineDao.magazine_insert(item);
											break;
										case 2:
											Log.d("业务逻辑", "杂志状态为::"+"new");
											magazineDao.magazine_insert(item);
											break;
										case 3:
											Log.d("业务逻辑", "杂志状态为::"+"update::"+item.getPostId());
											magazineDao.chapter_delete(item.getPostId());
											magazineDao.menu_delete(item.getPostId());
											magazineDao.magazine_insert(item);
											break;
										default:
											break;
										}
									}
								}else{
									Log.d("业务逻辑", "服务器未返回数据，本地数据未作更改");
								}
								// Read counts from the reply are written by post id.
								if(response.getReadItems()!=null && response.getReadItems().size()>0){
									magazineDao.magazine_update_readnumber_by_postid(response.getReadItems());
								}
								
								// The update time is stored only when it is non-blank; otherwise
								// the previous value is kept for the next request.
								if(!StringUtil.isNulOrBlank(response.getUpdateTime())){
									GlobalItem _global = new GlobalItem();
									_global.setKey("MAGAZINE_UPDATE_TIME");
									_global.setValue(response.getUpdateTime());
									globalDao.insert(_global);
								}
							} else {
								response = new MagazineResponse();
							}
						}
					}
				} catch (JsonSyntaxException e) {
					response = new MagazineResponse();
				} catch (AppException e) {
					e.printStackTrace();
					response = new MagazineResponse();
				}finally{
					// Runs on every exit from the try. Its items always come from the local table,
					// so a failed request still returns the cached magazines.
					returnMagazineFormSqlLite(response, magazineDao, callback);
				}
			}
		});
	}

	/**
	 * Runs on the pool thread, so the local query stays off the main thread. The stored items
	 * replace whatever items the response held, and only the callback is posted through mHandler.
	 * A null response or callback posts nothing.
	 */
	public static void returnMagazineFormSqlLite(final MagazineResponse response, MagazineDao magazineDao, final ReturnGetMagazineCallback callback){
		List<MagazineItem> items = magazineDao.magazine_find_by_belong_user();
		if(response != null){
			response.setItems(items);
			if(callback != null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						callback.onResult(response);
					}
				});
			}
		}
	}
	

	public interface ReturnGetMagazineCallback{
		public void onResult(MagazineResponse response);
	}
	
	/**
	 * 更新杂志本期阅读次数
	 * @param context
	 * @param userInfo
	 * @param postId
	 * @param callback
	 */
	public static void updateMagazineReadNumber(final Context context, final UserInfo userInfo, final int postId, final DatabaseUpadterCallback callback){
		// Each outcome calls runCallBack once with a message. Null replies, unparsable replies and
		// state 0 get fixed texts, and other states get the server's resultMsg. Exceptions get a
		// generic text.
		pool.execute(new Runnable() {
			BaseResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = userInfo;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cmd", CMD_MAGAZINE_UPDATE_READ_NUMBER);
				params.put("schoolId", user.getSchoolId());
				params.put("userId", user.getUserId());
				params.put("userType", user.getAccountType());
				params.put("areaAbb", user.getAreaAbb());
				params.put("postId", postId);
				params.put("version", "2.0.6");

				String responseStr = null;
				try {
					responseStr = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/magazine", String.valueOf(CMD_MAGAZINE_UPDATE_READ_NUMBER), params);
					if(responseStr == null){
						runCallBack(callback, "获取数据出现异常");
					}else{
						response = gson.fromJson(responseStr, BaseResponse.class);
						if(response==null){
							runCallBack(callback, "数据解析错误");
						} else{
							if(response.getResultState()==0){
								runCallBack(callback, "网络不够给力哦亲！");
							} else{
								if(response.getResultState()==RESPONSE_STATE_SUCCESS){
									MagazineDao dao = new MagazineDao(context, userInfo);
									// On success the local row is updated by post id: the read
									// count goes up by one and the status is set to show.
									dao.magazine_update_readnumber_add_1_by_postid(postId);
									dao.magazine_update_status_to_show_by_post_id(postId);
									runCallBack(callback, response.getResultMsg());
								} else {
									runCallBack(callback, response.getResultMsg());
								}
							}
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					runCallBack(callback, "获取数据出现异常");
				} catch (AppException e) {
					e.printStackTrace();
					runCallBack(callback, "获取数据出现异常");
				}
			}
		});
	}


	/**
	 * 获取杂志目录
	 * @param context
	 * @param userInfo
	 * @param postId
	 * @param callback
	 */
	public static void GetMagazineMenu(final Context context, final UserInfo userInfo,final Integer postId, final DatabaseUpadterCallback callback){
		pool.execute(new Runnable() {
			MagazineGetMenuResponse response = null;
			@Override
			public void run() {
				Gson gson = new Gson();
				UserInfo user = userInfo;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cmd", CMD_MAGAZINE_GET_MENU);
				params.put("schoolId", user.getSchoolId());
				params.put("userId", user.getUserId());
				params.put("userType", user.getAccountType());
				params.put("areaAbb", user.getAreaAbb());
				params.put("postId", postId);
				params.put("version", "2.0.6");

				String responseStr = null;
				try {
					responseStr = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/magazine", String.valueOf(CMD_MAGAZINE_GET_MENU), params);
				} catch (Exception e) {
					runCallBack(callback, "网络出现异常");
				}
				// responseStr is still null here when httpPost threw.
				if(responseStr == null){
					runCallBack(callback, "未知错误...");
				}else{
					try {
						response = gson.fromJson(responseStr, MagazineGetMenuResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						// A parse failure, like a null result below, ends the task without any
						// callback.
						return;
					}
					if(response==null){
						return;
					} else{
						if(response.getResultState()==0){
							runCallBack(callback, "网络不够给力哦亲！");
						} else{
							if(response.getResultState()==RESPONSE_STATE_SUCCESS){
								MagazineDao dao = new MagazineDao(context, userInfo);
								try {
									// Menu rows are stored first, then each directory's chapters
									// under the same postId.
									dao.menu_insert(response.getItems(), postId);
									
									Map<String,Integer> hash = new HashMap<String,Integer>();
									// headChapterIds is comma-separated, so "3,8" yields keys "3"
									// and "8". parseInt on a non-numeric entry throws and is
									// caught below, which ends the task without a callback.
									if(response.getHeadChapterIds()!=null && !response.getHeadChapterIds().equals("") ){
										String[] headArray = response.getHeadChapterIds().split(",");
										for(int i=0;i<headArray.length;i++){
											hash.put(headArray[i], Integer.parseInt((headArray[i])));
										}
									}
										for(MagazineMenu item:response.getItems()){
										List<MagazineChapterItem> list = new ArrayList<MagazineChapterItem>();
										list.addAll(item.getChapters());
										for(int j=0;j<list.size();j++){
											// The chapter id is turned into a string to match the
											// keys, so with heads "3,8" chapter 8 gets isHead 1
											// and chapter 5 gets 0.
											if( hash.containsKey(list.get(j).getChapterId()+"")){
												list.get(j).setIsHead(1);
											}else{
												list.get(j).setIsHead(0);
											}
										}
										dao.chapter_insert(list, postId, item.getDirectoryId());
									}
									
									
								} catch (Exception e) {
									return;
								}
								// On success the callback receives the raw response JSON, not a
								// message as in the other branches.
								runCallBack(callback, responseStr);
							} else {
								runCallBack(callback, response.getResultMsg());
							}
						}
					}
				}
			}
		});
	}
}
