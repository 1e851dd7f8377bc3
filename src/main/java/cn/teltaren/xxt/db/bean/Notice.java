/*
 * Holds one school notice: sender, title, text, thumbnail and original image addresses, a type
 * code and a validity window. Every accessor is a plain store or return, with no parsing or
 * validation.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 学校通知（表 notice）
 */
public class Notice extends BaseBean {
	private int id;
	private int senderId;
	private String senderName;
	private String title;
	private String content;
	private String thumb;
	private String original;
	/**
	 * type is a bare int code. Its meaning is decided by the code that reads it.
	 */
	private int type;
	/**
	 * 有效期，格式 yyyy-MM-dd
	 */
	private String startDate;
	/**
	 * Zero-padded year-month-day strings sort in the same order as the days they name, because
	 * every part has a fixed width, so compareTo works on them directly. Nothing here checks that
	 * startDate comes before endDate.
	 */
	private String endDate;
	/**
	 * dateTime is the notice's own time text, separate from the validity window.
	 */
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
