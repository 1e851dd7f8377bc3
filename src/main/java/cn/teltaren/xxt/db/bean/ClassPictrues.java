/*
 * Describes one photo in a class album: constants and CREATE_TABLE_SQL define the
 * ClassPictruesList table, and the fields hold one photo, linked to its album through albumId.
 */
package cn.teltaren.xxt.db.bean;

public class ClassPictrues extends BaseBean{

	public static final String TABLE_NAME = "ClassPictruesList";
	public static final String ALBUMID = "albumId";
	public static final String PHOTOID = "photoId";
	public static final String ORIGINAL = "original";
	public static final String THUMB = "thumb";
	public static final String CREATED = "created";

	/**
	 * The key is userId, userType and photoId only. albumId is an ordinary column, so each photoId
	 * maps to one row per user and user type, whatever album it belongs to.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(userId integer,userType integer,"+PHOTOID+" long, " +
			ALBUMID + " long, " +
			ORIGINAL + " varchar, " +
			THUMB + " varchar, " +
			CREATED + " varchar, "+
			"primary key(userId,userType,"+PHOTOID+"));";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private long albumId;//相册ID
	private long photoId;//照片ID
	private String original; //照片地址
	private String thumb; //照片缩略图地址
	private String created; //创建时间
	/**
	 * Starts at 1 and has no column in the table, so its value exists only on the object.
	 */
	private int uploadtype = 1;//上传方式


	public long getalbumId() {
		return albumId;
	}

	public void setalbumId(long albumId) {
		this.albumId = albumId;
	}
	
	public long getphotoId() {
		return photoId;
	}

	public void setphotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getoriginal() {
		return original;
	}

	public void setoriginal(String original) {
		this.original = original;
	}

	public String getthumb() {
		return thumb;
	}

	public void setthumb(String thumb) {
		this.thumb = thumb;
	}

	public String getcreated() {
		return created;
	}

	public void setcreated(String created) {
		this.created = created;
	}	
	public int getuploadtype() {
		return uploadtype;
	}

	public void setuploadtype(int uploadtype) {
		this.uploadtype = uploadtype;
	}


}
