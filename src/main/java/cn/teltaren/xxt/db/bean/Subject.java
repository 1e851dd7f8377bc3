/*
 * Holds a subject's id, name and icon address and implements Parcelable, so subjects can be passed
 * between screens. The fields are written and read in one fixed order: id, name, iconUrl.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学科（表 subject）
 */
public class Subject extends BaseBean implements Parcelable {
	private int id;
	private String name;
	private String iconUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id goes first as a raw int. createFromParcel reads it with readInt before the two
		// strings, so this order must match that one.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(iconUrl);
	}

	/**
	 * CREATOR rebuilds a Subject through the no-argument constructor and then assigns the fields
	 * directly, in parcel order.
	 */
	public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
		@Override
		public Subject createFromParcel(Parcel source) {
			Subject subject = new Subject();
			subject.id = source.readInt();
			subject.name = source.readString();
			subject.iconUrl = source.readString();
			return subject;
		}

		@Override
		public Subject[] newArray(int size) {
			return new Subject[size];
		}
	};
}
