/*
 * Sends contact-related commands through HttpManager and returns the raw response strings. Most
 * calls post a newly built map, but getAllContactsRequest goes through
 * HttpManager.getContactsRequest instead of httpPost. callCTDRequest writes its fields into a map
 * supplied by the caller. Requests go to a contacts path, except callCTDRequest, which posts to
 * the modules path.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class ContactsApi {



	/**
	 * 离线联系人
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public static final String offlineContactRequest(Context context) throws AppException {

		// The map stays empty, with no cmd entry, so the command code is given to HttpManager only
		// as its third argument.
		Map<String, Object> params = new HashMap<String, Object>();

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/contacts", "10032", params);
		
		return result;
	}

	/**
	 * 获取学生信息
	 * @param context
	 * @param contactId 联系人Id
	 * @param contactType 联系人类型
	 * @return
	 * @throws AppException
	 */
	public static final String getStudentDetailRequest(Context context,int contactId,int contactType) throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10033");
		params.put("contactId", contactId);
		params.put("contactType", contactType);
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/contacts", "10033", params);
		return result;
	}

	/**
	 * 获取全部联系人
	 */
	public static final String getAllContactsRequest(Context context) throws AppException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10034");

		// Uses HttpManager.getContactsRequest rather than httpPost, with the same argument order:
		// context, endpoint, code, params.
		String result = HttpManager.getContactsRequest(context, "http://203.0.113.10:3005/mobile/pull/combineV2/contacts", "10034", params);
		return result;
	}

	/**
	 * 获取短信记录
	 * @param context
	 * @return
	 */
	public static final String personSMSHistoryRequest(Context context) {

		Map<String, Object> params = new HashMap<String, Object>();
		
		return null;
	}

	/**
	 * 语音群呼
	 * @param context
	 * @return
	 * @throws AppException
	 */
	public static final String callCTDRequest(Context context,Map<String, Object> params,String phone) throws AppException {

		// Both entries are written into the caller's map, replacing any cmd or phone already
		// there; a null phone is stored as null.
		params.put("cmd", "10151");
		params.put("phone", phone);

		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10151", params);
		return result;
	}
	
	/**
	 * 获取CTD套餐信息
	 */
	public static final String getCTDMeal(Context context) throws AppException {

		// Declared as HashMap rather than Map; the call compiles either way, since httpPost is
		// given the same map object.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "30105");
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/contacts", "30105", params);
		return result;
	}

}
