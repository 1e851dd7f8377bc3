/*
 * Describes one suggestion record and the SQLite table that stores it locally. The table name and
 * create statement are constants, so the code that opens the database can create the table before
 * any read or write. Instance fields mirror the columns except userId and userType, which exist
 * only in the table and scope each row to one user.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 意见建议（表 suggestions）
 */
public class Suggestions extends BaseBean {
	/**
	 * "if not exists" makes the create statement harmless to run again. The composite primary key
	 * (userId, userType, id) allows the same suggestion id once per user and user type, and SQLite
	 * rejects a second row where all three match.
	 */
	public static final String TABLE_NAME = "suggestions";

	/**
	 * 列名与 SuggestionsDao 读写的列一致，audio 列存 Audio 的 JSON
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(userId integer,userType integer,"
			+ "id integer,"
			+ "content varchar,"
			+ "thumb varchar,"
			+ "original varchar,"
			+ "suggester varchar,"
			+ "avatarThumb varchar,"
			+ "audio varchar,"
			+ "status integer,"
			+ "dateTime varchar,"
			+ "primary key(userId,userType,id));";

	private int id;
	private String content;
	private String thumb;
	private String original;
	private String suggester;
	private String avatarThumb;
	/**
	 * audio is an object here but a varchar column in the table, so it has to be converted to and
	 * from text whenever rows are written or read.
	 */
	private Audio audio;
	/**
	 * status is an int code whose meanings are not defined in this class.
	 */
	private int status;
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getSuggester() {
		return suggester;
	}

	public void setSuggester(String suggester) {
		this.suggester = suggester;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
