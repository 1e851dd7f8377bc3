/*
 * Holds constant endpoint strings for login, contacts, modules, messages, attendance, online
 * service, uploads and magazine requests, plus path suffixes for uploaded images. The class has
 * only static final fields, so every value is fixed when the code is built.
 */
package cn.teltaren.xxt.net;

/**
 * 
 * @FileName:cn.teltaren.xxt.net.URLHelper.java
 * @Description: 接口地址
 */
public class URLHelper {
	
	/**
	 * Directory suffixes, one for each kind of uploaded image, each starting with a slash.
	 */
	public static class ImageUploadDir{
		public static final String QUESTION_PIC = "/question";
		public static final String HOMEWORK_PIC = "/homework";
		public static final String ALBUM_PIC = "/albumpic";
		public static final String MSG_PIC = "/msg";
		public static final String WEIBO_PIC = "/weibo";
		public static final String USER_PIC = "/userpic";
		public static final String OTHER_PIC = "/other";//其他图片
	}

	/**
	 * Unlike the other endpoints, this study detail endpoint is on a different host and port.
	 */
	public static final String URL_STUDY_APP="http://203.0.113.20:8384/mobile/pull/webapp/study/detail";

	public final static String LOGIN_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/login";

	public final static String CONTACTS_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/contacts";

	public final static String MODULE_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/modules";

	public final static String MESSAGE_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/messages";

	public final static String ATTENDANCE_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/attend";
	
	public final static String URL_ONLINESERVICE = "http://203.0.113.10:3005/mobile/pull/combineV2/olservice";
	
	/**
	 * The audio and video upload endpoints extend this base path with their own suffix.
	 */
	public final static String UPLOAD_IMAGE_BASE_URL = "http://203.0.113.10:3005/mobile/pull/V2/upload";
	
	public final static String UPLOAD_AUDIO_URL = "http://203.0.113.10:3005/mobile/pull/V2/upload/audio";
	
	public final static String UPLOAD_VIDEO_URL = "http://203.0.113.10:3005/mobile/pull/V2/upload/video";
	
	public final static String OTHERS_URL = "http://203.0.113.10:3005/mobile/pull/combineV2/others";
	
    // 杂志
	public final static String URL_MAGAZINE = "http://203.0.113.10:3005/mobile/pull/combineV2/magazine";
 
	/**
	 * These three constants and URL_MAGAZINE hold the same value, but each is a separate literal,
	 * so changing one leaves the others unchanged.
	 */
	public final static String	URL_MAGAZINE_MENU   = "http://203.0.113.10:3005/mobile/pull/combineV2/magazine";
	public final static String	URL_MAGAZINE_GET_MENU  	= "http://203.0.113.10:3005/mobile/pull/combineV2/magazine";
	public final static String	URL_MAGAZINE_UPDATE_READ_NUMBER	= "http://203.0.113.10:3005/mobile/pull/combineV2/magazine";
	/**
	 * The recommendation endpoint shares the combineV2 base path with the magazine constants.
	 */
	public final static String URL_MAGAZINE_COMBINE="http://203.0.113.10:3005/mobile/pull/combineV2/recommend";

}
