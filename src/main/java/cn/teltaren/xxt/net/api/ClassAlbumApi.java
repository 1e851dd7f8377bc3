/*
 * Wraps the class album commands: listing albums and photos, creating, editing and deleting albums
 * and photos, commenting, and removing comments. Every method builds a parameter map with a "cmd"
 * entry equal to the code it passes to HttpManager.httpPost, and returns the response string
 * unparsed. Three methods treat a classId of -1 as "not given" and leave the key out of the map
 * instead of sending -1. uploadAlbumListRequest is the only one that writes into a caller-supplied
 * map; the rest create their own, so calls share no state.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class ClassAlbumApi {

    /**
     * 获取班级相册
     * @param context
     * @param page 页码
     * @param classId 班级ID，-1时不传
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String getClassAlbumListRequest(Context context,int page,int classId) throws AppException{

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10121");
        params.put("page", page);
        // -1 is the sentinel for no class: classId -1 yields a map of just cmd and page, while
        // classId 7 adds "classId"=7. Any other negative value is still sent.
        if (classId != -1) {
        	params.put("classId", classId);
		}
        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10121", params);
        return result;
    }

    /**
     * [10122]获取班级相册下的照片列表
     * @param context
     * @param albumId 相册ID
     * @param updateTime 时间戳
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String getClassPictrueListRequest(Context context,long albumId,String updateTime) throws AppException{

        // albumId is a long and autoboxes to Long in the map, unlike the String album ids used by
        // the update and delete calls below.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10122");
        params.put("albumId", albumId);
        // A null updateTime is put as a null value; no default is substituted here.
        params.put("updateTime", updateTime);

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10122", params);
        return result;
    }

    /**
     * [10123]获取照片详情
     * @param context
     * @param photoId 照片id
     * @param updateTime 更新时间
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String getClassPictrueDetailRequest(Context context,long photoId,String updateTime) throws AppException{

        // Same shape as the photo list request, but keyed by photoId instead of albumId.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10123");
        params.put("photoId", photoId);
        params.put("updateTime", updateTime);

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10123", params);
        return result;
    }

    /**
     * [10124]创建相册
     * @param context
     * @param name 相册名称
     * @param classId 班级ID，-1时不传
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String createAlbumRequest(Context context,String name, int classId) throws AppException{

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10124");
        params.put("name", name);
		// Same -1 rule as getClassAlbumListRequest: the name is always sent, and classId only when
		// it is not -1.
		if (classId != -1) {
			params.put("classId", classId);
		}
        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10124", params);
        return result;
    }

    /**
     * [10125]上传照片
     * @param context
     * @param params 请求参数
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String uploadAlbumListRequest(Context context,Map<String,Object> params) throws AppException{
        // Stamps cmd into the caller's map, overwriting any prior value; the caller must fill in
        // the photo data fields before this call.
        params.put("cmd", "10125");

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10125", params);
        return result;
    }

    /**
     * [10126]点赞或评论
     * @param context
     * @param dt 类型
     * @param content 内容
     * @param photoId 照片id
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String commentPitrueRequest(Context context,int dt,String content,long photoId) throws AppException{

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10126");
        // The dt argument is sent under the key "type", so this one command covers both a like and
        // a comment depending on its value; content is sent even when it is null.
        params.put("type", dt);
        params.put("content", content);
        params.put("photoId", photoId);

        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10126", params);
        return result;
    }
    
    /**
     * [10127]获取相册简略列表
     * @param context
     * @param classId 班级ID
     * @return
     * @throws cn.teltaren.xxt.AppException
     */
    public static final String getSimpleAlbumListRequest(Context context,int classId) throws AppException{

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("cmd", "10127");
		// With classId -1 the map holds only cmd, so the request carries no class filter.
		if (classId != -1) {
			params.put("classId", classId);
		}
        String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10127", params);
        return result;
    }

	/**
	 * [10128]获取我的相册列表
	 * 
	 * @param context
	 * @param updateTime
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String getMyAlbumListRequest(Context context, String updateTime) throws cn.teltaren.xxt.AppException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10128");
		params.put("updateTime", updateTime);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10128", params);
		return result;
	}

	/**
	 * [10129]修改相册
	 * @param context
	 * @param albumId 相册ID
	 * @param albumName 相册名称
	 * @param albumDes 相册描述
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String updateAlbumRequest(Context context,String albumId,String albumName,String albumDes) throws cn.teltaren.xxt.AppException {
		
		// Ids here are Strings, so the map carries text rather than numbers; a numeric id must be
		// converted first, e.g. String.valueOf(albumId).
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10129");
		params.put("albumId", albumId);
		params.put("albumName", albumName);
		params.put("albumDes", albumDes);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "10129", params);
		return result;
	}

	/**
	 * [101210]删除相册
	 * @param context
	 * @param albumId 相册ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String deleteAlbumRequest(Context context,String albumId) throws cn.teltaren.xxt.AppException {
		
		Map<String, Object> params = new HashMap<String, Object>();
		// As everywhere in this class, the cmd entry and the httpPost code are the same string,
		// here with six digits, so a change to one must be mirrored in the other.
		params.put("cmd", "101210");
		params.put("albumId", albumId);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "101210", params);
		return result;
	}

	/**
	 * [101211]修改相片资料
	 * @param context
	 * @param photoId 相片ID
	 * @param photoName 相片名称
	 * @param photoDes 相片描述
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String updatePictrueRequest(Context context,String photoId,String photoName,String photoDes) throws cn.teltaren.xxt.AppException {
		
		// All three values are Strings, and any null goes into the map unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "101211");
		params.put("photoId", photoId);
		params.put("photoName", photoName);
		params.put("photoDes", photoDes);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "101211", params);
		return result;
	}

	/**
	 * [101212]删除相片
	 * @param context
	 * @param photoId 相片ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String deletePictrueRequest(Context context,String photoId) throws cn.teltaren.xxt.AppException {
		
		// Sends only the photo id; the response is returned as-is, so the caller decides whether
		// the deletion succeeded.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "101212");
		params.put("photoId", photoId);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "101212", params);
		return result;
	}
	
	/**
	 * [101213]删除评论
	 * @param context
	 * @param commentId 评论ID
	 * @return
	 * @throws cn.teltaren.xxt.AppException
	 */
	public static final String deleteCommentRequest(Context context,String commentId) throws cn.teltaren.xxt.AppException {
		
		// Comment ids are Strings here, while commentPitrueRequest identifies photos with a long.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "101213");
		params.put("commentId", commentId);
		
		String result = HttpManager.httpPost(context, "http://203.0.113.10:3005/mobile/pull/combineV2/modules", "101213", params);
		return result;
	}
    
    
}
