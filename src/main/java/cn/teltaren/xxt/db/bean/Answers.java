/*
 * A bean for one of the user's answers, together with the SQL for its local table. The primary key
 * is the owner from BaseBean plus the answer id. Text, image links, answerer details and time are
 * plain strings, while audio is an Audio object.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 我的回答（表 answers）
 */
public class Answers extends BaseBean {
	/**
	 * This is the name used in CREATE_TABLE_SQL, so the schema string and any queries that use
	 * this constant refer to the same table.
	 */
	public static final String TABLE_NAME = "answers";

	/**
	 * 列名与 AnswersDao 读写的列一致，audio 列存 Audio 的 JSON
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(userId integer,userType integer,"
			+ "id integer,"
			+ "content varchar,"
			+ "thumb varchar,"
			+ "original varchar,"
			+ "answerer varchar,"
			+ "avatarThumb varchar,"
			+ "audio varchar,"
			+ "dateTime varchar,"
			+ "primary key(userId,userType,id));";

	/**
	 * This is unique only together with userId and userType, so two accounts can each store an
	 * answer with id 5.
	 */
	private int id;
	private String content;
	private String thumb;
	private String original;
	private String answerer;
	private String avatarThumb;
	/**
	 * In memory this is an Audio object, but it is stored as text in the audio column.
	 */
	private Audio audio;
	/**
	 * Kept as a string both here and in the table, so nothing in this class parses or orders it as
	 * a date.
	 */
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

	public String getAnswerer() {
		return answerer;
	}

	public void setAnswerer(String answerer) {
		this.answerer = answerer;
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

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
