/*
 * One voice clip, given as a file address and a length, that can be passed between components as a
 * Parcelable.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音：文件地址和时长（秒）
 */
public class Audio implements Parcelable {
	private String url;
	private int duration;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0 is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order of url first and then duration must match the read order in
		// createFromParcel, or the values land in the wrong fields.
		dest.writeString(url);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
		@Override
		public Audio createFromParcel(Parcel source) {
			// The fields are set directly, so this works without a constructor that takes
			// arguments.
			Audio audio = new Audio();
			audio.url = source.readString();
			audio.duration = source.readInt();
			return audio;
		}

		@Override
		public Audio[] newArray(int size) {
			return new Audio[size];
		}
	};
}
