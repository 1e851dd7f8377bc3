/*
 * Collects the device's external images into albums in the background and hands the non-empty
 * albums to a listener on the UI thread. start launches an AsyncTask whose background step first
 * fills thumbnailMap from the thumbnail table, then reads every image and groups it by bucket id
 * into albumMap, attaching any matching thumbnail path. The thumbnails have to be loaded first,
 * because each image looks up its thumbnail path while it is being added.
 */
package cn.teltaren.xxt.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;

import cn.teltaren.xxt.ui.classalbum.ImageAlbum;
import cn.teltaren.xxt.ui.classalbum.ImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 获取本地相册
 *
 */
public class LocalAlbumManager {
	
	private GetPictureListener mListener;
	/**
	 * Keyed by bucket id, so images with the same id land in one album even when their names match
	 * other albums.
	 */
	private HashMap<String, ImageAlbum> albumMap = new HashMap<String, ImageAlbum>();
	/**
	 * Maps an image id, as a string, to its thumbnail file path.
	 */
	private HashMap<String, String> thumbnailMap = new HashMap<String, String>();
	private Activity mActivity;

	public LocalAlbumManager(Activity activity) {
		this.mActivity = activity;
	}

	public void setGetPictureListener(GetPictureListener listener) {
		this.mListener = listener;
	}

	/**
	 * The result arrives through the listener set with setGetPictureListener; when no listener is
	 * set, the albums are built but never handed on.
	 */
	public void start() {
		new AlbumTask().execute();
	}

	private void getAllPicture() {
		Cursor cursor = getImagesCursor();
		if (cursor != null) {
			final int _id = cursor.getColumnIndex(Images.Media._ID);
			final int _data = cursor.getColumnIndex(Images.Media.DATA);
			final int albumIdColumn = cursor
					.getColumnIndex(Images.Media.BUCKET_ID);
			final int albumColumn = cursor
					.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(_id);
				String path = cursor.getString(_data);
				String albumId = cursor.getString(albumIdColumn);
				String albumName = cursor.getString(albumColumn);
				ImageAlbum album = albumMap.get(albumId);
				if (album == null) {
					album = new ImageAlbum();
					album.setTitle(albumName);
					albumMap.put(albumId, album);
				}

				ImageEntity image = new ImageEntity();
				image.setId(id);
				image.setOriginalPath(path);
				// The lookup key is the id turned into a string to match thumbnailMap's keys; an
				// image with no thumbnail row gets a null thumbnail path.
				image.setThumbnailPath(thumbnailMap.get(String.valueOf(id)));
				album.getListImageEntity().add(image);
			}
			cursor.close();
		}
	}

	private List<ImageAlbum> getImageAlbums() {
		getThumbnails();
		getAllPicture();
		List<ImageAlbum> list = new ArrayList<ImageAlbum>();
		Iterator<ImageAlbum> iterator = albumMap.values().iterator();
		while (iterator.hasNext()) {
			ImageAlbum album = iterator.next();
			// Albums whose count() is 0 are left out, and the list order follows the HashMap's
			// iteration order.
			if (album.count() > 0) {
				list.add(album);
			}
		}
		return list;
	}

	private void getThumbnails() {
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		Cursor cursor = mActivity.getContentResolver().query(
				Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// A null cursor leaves thumbnailMap empty, and images are still listed without thumbnails.
		if (cursor == null) {
			return;
		}
		final int imageIdColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
		final int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
		while (cursor.moveToNext()) {
			String imageId = cursor.getString(imageIdColumn);
			String data = cursor.getString(dataColumn);
			thumbnailMap.put(imageId, data);
		}
		cursor.close();
	}

	private Cursor getImagesCursor() {
		ContentResolver cr = mActivity.getContentResolver();
		String[] projection = { Images.Media._ID, Images.Media.DATA,
				Images.Media.DISPLAY_NAME, Images.Media.BUCKET_DISPLAY_NAME,
				Images.Media.BUCKET_ID };
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		return cursor;
	}

	private class AlbumTask extends
			AsyncTask<Void, Void, List<ImageAlbum>> {

		@Override
		protected List<ImageAlbum> doInBackground(Void... arg0) {
			return getImageAlbums();
		}

		@Override
		protected void onPostExecute(List<ImageAlbum> result) {
			// onPostExecute runs on the UI thread, so the listener may update views directly.
			super.onPostExecute(result);
			if (mListener != null) {
				mListener.onAlbumSuccess(result);
			}
		}

	}

	public interface GetPictureListener {
		public void onAlbumSuccess(List<ImageAlbum> albumList);
	}

}
