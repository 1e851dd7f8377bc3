/*
 * Shows local albums in an album list fragment. Clicking an album swaps in a content fragment
 * built from that album. Paths already chosen arrive in the data extra and are kept in the static
 * selectFilePath list, which is replaced on each onCreate. That list starts empty when the extra
 * is absent.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.AdapterView;

import cn.teltaren.xxt.jiezhangjz.R;

import java.util.ArrayList;

public class LocalAlbumAcitvity extends FragmentActivity implements
		LocalAlbumFragment.AlbumClickListener {
	private final static String ALBUM_TAG = "album_tag";
	public final static String IMAGE_ALBUM = "image_album";
	public final static int MAX_NUM = 5;
    public static ArrayList<String> selectFilePath;
    
	private FragmentManager fm;
	private LocalAlbumFragment albumFragment;
	private LocalAlbumContentFragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectFilePath = getIntent().getStringArrayListExtra("data");
		if (selectFilePath == null) {
			selectFilePath = new ArrayList<String>();
		}
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// If the fragment manager already holds the tagged list fragment, that one is reused
		// instead of adding a second. The click listener is set again either way.
		if (fm.findFragmentByTag(ALBUM_TAG) == null) {
			albumFragment = new LocalAlbumFragment();
			albumFragment.setAlbumClickListener(this);
			ft.add(android.R.id.content, albumFragment, ALBUM_TAG);
		} else {
			albumFragment = (LocalAlbumFragment) fm.findFragmentByTag(ALBUM_TAG);
			albumFragment.setAlbumClickListener(this);
		}
		ft.commit();
	}

	@Override
	public void clickAlbum(ImageAlbum album,
			AdapterView.OnItemClickListener onItemClickListener) {
		
		if (contentFragment == null) {
			contentFragment = new LocalAlbumContentFragment();
			contentFragment.onAttach(this);
		}
		// The clicked album is passed as a serializable argument under IMAGE_ALBUM, replacing any
		// arguments from an earlier click.
		Bundle bundle=new Bundle();
		bundle.putSerializable(IMAGE_ALBUM, album);
		contentFragment.setArguments(bundle);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		ft.detach(albumFragment);
		ft.remove(albumFragment);
		ft.add(android.R.id.content, contentFragment);
		// Adding to the back stack lets Back reverse this transaction and bring the album list
		// back.
		ft.addToBackStack("image_content");//使BACK消息作用于接触fragment
		ft.commit();
	}

}
