/*
 * Creates, edits, reads, deletes, leaves and lists groups, each with one HttpManager.httpPost call
 * that returns the response string. The create and update calls write into a map the caller passes
 * in, so other fields can be added before the call. The remaining methods build a fresh map
 * carrying cmd and, where needed, gid. The cmd entry always equals the code handed to httpPost.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组相关的api
 */
public class GroupApi {

	/**
	 * 创建群组
	 * @param context
	 * @param params
	 * @param name
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String createGroupRequest(Context context, Map<String, Object> params, String name) throws cn.teltaren.xxt.AppException {

		// params is changed in place: cmd and name overwrite any existing entries, and the map
		// keeps them after the call returns.
		params.put("cmd", "10191");
		params.put("name", name);
		// thumb and original are always reset to empty strings here, replacing whatever the caller
		// put under those keys.
		params.put("thumb", "");
		params.put("original", "");

		String string = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10191", params);
		return string;
	}
	
	/**
	 * 群组修改信息
	 * @param context
	 * @param params
	 * @param gid
	 * @param gname
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String groupUpdateInfoRequest(Context context, Map<String, Object> params, int gid,String gname) throws cn.teltaren.xxt.AppException {
		// Like createGroupRequest, this mutates the caller's map; gid is boxed to Integer, and
		// gname replaces any earlier name entry.
		params.put("cmd", "10192");
		params.put("gid", gid);
		params.put("name", gname);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10192", params);
		return result;
	}
	
	/**
	 * 取群组资料
	 * @param context
	 * @param gid 群组ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String getGroupInfoRequest(Context context,int gid) throws cn.teltaren.xxt.AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10193");
		// gid is the only input, and a zero or negative gid is sent unchanged.
		params.put("gid", gid);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10193", params);
		return result;
	}
	
	/**
	 * 删除群
	 * @param context
	 * @param gid 群组ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String deleteGroupRequest(Context context,int gid) throws cn.teltaren.xxt.AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10194");
		// Delete and quit send the same single gid field and differ only in their command code.
		params.put("gid", gid);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10194", params);
		return result;
	}
	
	/**
	 * 退出
	 * @param context
	 * @param gid 群组ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String quitGroupRequest(Context context,int gid) throws cn.teltaren.xxt.AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10195");
		params.put("gid", gid);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10195", params);
		return result;
	}
	
	/**
	 * 群组列表
	 * @param context
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String getGroupListRequest(Context context) throws cn.teltaren.xxt.AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10196");
		// dt is always sent as an empty string, so callers cannot pass a different value through
		// this method.
		params.put("dt", "");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10196", params);
		return result;
	}
}
