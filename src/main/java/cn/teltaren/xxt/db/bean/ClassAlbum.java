/*
 * Describes one class photo album: constants and CREATE_TABLE_SQL define the ClassAlbumList table,
 * whose rows are keyed by userId, userType and albumId, and the fields hold one album. It
 * implements Serializable, so an instance can be passed as a serialized value. photoItems is the
 * only field without a table column, so the album's photo list is not stored in this table.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;
import java.util.List;

public class ClassAlbum extends BaseBean implements Serializable{

	public static final String TABLE_NAME = "ClassAlbumList";
	public static final String CLASSID = "classId";
	public static final String ALBUMID = "albumId";
	public static final String NAME = "name";
	public static final String PHOTOS = "photos";
	public static final String COMMENTS = "comments";
	public static final String LIKES = "likes";
	public static final String CREATED = "created";

	public static final String CREATE_TABLE_SQL = "create table if not exists  "
			+ TABLE_NAME + "(userId integer,userType integer,"+ALBUMID+" long, " +
			CLASSID + " long, " +
			NAME + " varchar, " +
			PHOTOS + " integer, " +
			COMMENTS + " integer, " +
			LIKES + " integer, " +
			CREATED + " varchar, "+
			"primary key(userId,userType,"+ALBUMID+"));";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private long albumId;//相册ID
	private long classId;//班级ID
	private String name; //相册名称
	/**
	 * photos, comments and likes are counts kept as separate numbers; nothing in this class ties
	 * photos to the size of photoItems.
	 */
	private int photos; //照片数
	private int comments; //评论数
	private int likes;//点赞数
	private String created; //创建时间
	/**
	 * Null until setphotoItems is called. The getter returns the stored list itself, not a copy.
	 */
	private List<ClassPictrues> photoItems; //照片集合

	public long getalbumId() {
		return albumId;
	}

	public void setalbumId(long albumId) {
		this.albumId = albumId;
	}
	
	public long getclassId() {
		return classId;
	}

	public void setclassId(long classId) {
		this.classId = classId;
	}

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public int getphotos() {
		return photos;
	}

	public void setphotos(int photos) {
		this.photos = photos;
	}

	public int getcomments() {
		return comments;
	}

	public void setcomments(int comments) {
		this.comments = comments;
	}
	public int getlikes() {
		return likes;
	}

	public void setlikes(int likes) {
		this.likes = likes;
	}
	public String getcreated() {
		return created;
	}

	public void setcreated(String created) {
		this.created = created;
	}	

	public List<ClassPictrues> getphotoItems() {
		return photoItems;
	}

	public void setphotoItems(List<ClassPictrues> photoItems) {
		this.photoItems = photoItems;
	}


}
