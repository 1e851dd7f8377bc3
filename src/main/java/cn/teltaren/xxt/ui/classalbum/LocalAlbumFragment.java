/*
 * Lists the device's picture albums and hands a tapped album to the hosting screen. onViewCreated
 * finds the views, attaches a LocalAlbumAdapter and starts loadAlbums, which shows a spinner and
 * runs a LocalAlbumManager whose callback fills the adapter and hides the spinner. Taps go to the
 * AlbumClickListener set by the host.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.teltaren.xxt.adapter.LocalAlbumAdapter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.LocalAlbumManager;

import java.util.List;

/**
 * 
 * 本机相册列表页面：点击相册后由AlbumClickListener打开相册详情
 *
 */
public class LocalAlbumFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private ProgressBar progressBar;
	private ImageView ivBack;
	private LocalAlbumAdapter adapter;
	/**
	 * Set by the host; while it is null, taps on albums do nothing.
	 */
	private AlbumClickListener albumClickListener;

	public void setAlbumClickListener(AlbumClickListener listener) {
		this.albumClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent passed, the layout_ attributes on the root of local_album_fragment are
		// not turned into layout params.
		return inflater.inflate(R.layout.local_album_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.local_album_list);
		progressBar = (ProgressBar) view.findViewById(R.id.local_album_loading);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		adapter = new LocalAlbumAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
		// Loading starts after the adapter is attached, so the callback always has an adapter to
		// fill.
		loadAlbums();
	}

	/**
	 * The albums are read from the media store in the background; the spinner shows until they
	 * arrive.
	 */
	private void loadAlbums() {
		progressBar.setVisibility(View.VISIBLE);
		LocalAlbumManager manager = new LocalAlbumManager(getActivity());
		manager.setGetPictureListener(new LocalAlbumManager.GetPictureListener() {

			@Override
			public void onAlbumSuccess(List<ImageAlbum> albumList) {
				progressBar.setVisibility(View.GONE);
				// The old entries are cleared before appending, so the list ends up holding
				// exactly albumList; notifyDataSetChanged then redraws it.
				adapter.clearNoRefresh();
				adapter.appendToList(albumList);
				adapter.notifyDataSetChanged();
			}
		});
		manager.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (albumClickListener != null) {
			// The fragment passes itself as the second argument along with the tapped album.
			albumClickListener.clickAlbum(adapter.getItem(position), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Closes the hosting activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Tells the hosting activity which album was tapped.
	 */
	public interface AlbumClickListener {
		void clickAlbum(ImageAlbum album, AdapterView.OnItemClickListener onItemClickListener);
	}
}
