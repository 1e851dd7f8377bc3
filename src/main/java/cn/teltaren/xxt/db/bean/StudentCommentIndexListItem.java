/*
 * Carries one comment a teacher sent: id, student name, time, text and rank. It implements
 * Parcelable so it can be handed to the detail screen. writeToParcel and CREATOR must agree on
 * both the order and the Parcel method used for each field.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 老师发出的一条点评（点评列表的一行），作为 Parcelable 传给点评详情页
 */
public class StudentCommentIndexListItem implements Parcelable {
	/**
	 * id is a boxed Long and may be null. The writeValue and readValue pair carries that null
	 * across the parcel, which writeLong could not.
	 */
	private Long id;
	/**
	 * 被点评学生的姓名
	 */
	private String name;
	private String dateTime;
	private String content;
	/**
	 * 评级 1..5
	 */
	private int rank;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getContent() {
		return content;
	}

	public int getRank() {
		return rank;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue also records the value's type, so readValue below returns a Long, or null
		// when id was null. Both sides must keep using this pair, or every later field would be
		// read from the wrong position.
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(dateTime);
		dest.writeString(content);
		dest.writeInt(rank);
	}

	public static final Parcelable.Creator<StudentCommentIndexListItem> CREATOR = new Parcelable.Creator<StudentCommentIndexListItem>() {
		@Override
		public StudentCommentIndexListItem createFromParcel(Parcel source) {
			StudentCommentIndexListItem item = new StudentCommentIndexListItem();
			item.id = (Long) source.readValue(Long.class.getClassLoader());
			item.name = source.readString();
			item.dateTime = source.readString();
			item.content = source.readString();
			// rank is read last because it was written last. Reordering either side shifts every
			// field that follows it.
			item.rank = source.readInt();
			return item;
		}

		@Override
		public StudentCommentIndexListItem[] newArray(int size) {
			return new StudentCommentIndexListItem[size];
		}
	};
}
