/*
 * Holds an original and a thumbnail image address and implements Parcelable, so images can travel
 * in Android Intents and Bundles. writeToParcel and CREATOR must write and read the two strings in
 * the same order.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片：原图地址和缩略图地址
 */
public class Image implements Parcelable {
	private String original;
	private String thumb;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: createFromParcel reads original first, then thumb, so swapping these
		// lines would swap the two addresses.
		dest.writeString(original);
		dest.writeString(thumb);
	}

	/**
	 * Parcelable requires this public static CREATOR. newArray only allocates an empty array of
	 * the requested size.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			Image image = new Image();
			image.original = source.readString();
			image.thumb = source.readString();
			return image;
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
