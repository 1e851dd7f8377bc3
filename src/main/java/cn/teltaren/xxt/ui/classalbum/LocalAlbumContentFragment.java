/*
 * Shows the images of one album in a grid and lets the user toggle up to five of them into the
 * selection list held in the static LocalAlbumAcitvity.selectFilePath. onCreate reads the album
 * from the "image_album" argument and fills the adapter before any view exists. onViewCreated then
 * binds the views and calls setBtnOkText, so the footer and the OK label match a selection that
 * may already hold paths. Each grid tap updates the shared list, then refreshes the footer and the
 * tapped cell's marker. OK returns the list to the calling activity as the "data" extra, while
 * cancel clears it before finishing.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.LocalAlbumContentAdapter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.study.BrowserPicActivity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * 相册功能详情页面
 *
 */
public class LocalAlbumContentFragment extends Fragment implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	private GridView gridView;
	private ImageAlbum imageAlbum;
	private LocalAlbumContentAdapter adapter;
	private Button btnOk;
	private Button btnCancel;
	private Button btnPreview;
	private LinearLayout imageContainer;
	private RelativeLayout footer;
	/**
	 * Base OK label cached once, so the count suffix can be added and dropped without stacking on
	 * earlier suffixes.
	 */
	private String btnTxt;
	private TextView tvTitle;
	private ImageView ivBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a Serializable ImageAlbum under "image_album"; if they do not,
		// this line or the getListImageEntity call below throws.
		imageAlbum = (ImageAlbum) getArguments().getSerializable(
				"image_album");
		adapter = new LocalAlbumContentAdapter(getActivity());
		adapter.appendToList(imageAlbum.getListImageEntity());
		btnTxt = getResources().getString(R.string.action_ok);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_album_content_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.local_album_content_grid);
		imageContainer = (LinearLayout) view
				.findViewById(R.id.local_album_content_hsv_container);
		footer = (RelativeLayout) view
				.findViewById(R.id.local_album_content_footer_rl);
		btnOk = (Button) view.findViewById(R.id.local_album_content_btn_ok);
		btnPreview = (Button) view.findViewById(R.id.local_album_content_btn_preview);
        btnCancel=(Button)view.findViewById(R.id.btn_cancel);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(imageAlbum.getTitle());
		// Must run after the footer and buttons are looked up, because showImagesBar and
		// hiddenImagesBar both touch them. The static list can already hold paths picked while
		// viewing another album.
		setBtnOkText();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	/**
	 * Picks the footer state from the shared selection size. With 2 paths the buttons are enabled
	 * and the label reads the base text followed by "(2)"; with 0 they are disabled and the plain
	 * label is restored.
	 */
	private void setBtnOkText() {
		if(LocalAlbumAcitvity.selectFilePath.size() > 0 ) {
			showImagesBar();
		}else {
			hiddenImagesBar();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The original path is the identity kept in the selection. The add branch below runs only
		// when indexOf is negative, so the list never holds the same path twice.
		ImageEntity imageEntity = adapter.getItem(position);
		String path = imageEntity.getOriginalPath();
		// 判断当前是否已经选取图片以及是否超过了5张
		if (LocalAlbumAcitvity.selectFilePath.indexOf(path) < 0
				&& LocalAlbumAcitvity.selectFilePath.size() >= 5) {
			UIUtil.showToast(getActivity(), "\u4e00\u6b21\u6700\u591a\u6dfb\u52a05\u5f20");
		} else {
			if (LocalAlbumAcitvity.selectFilePath.indexOf(path) >= 0) {
				LocalAlbumAcitvity.selectFilePath.remove(path);
			} else {
				LocalAlbumAcitvity.selectFilePath.add(path);
			}
			setBtnOkText();
			// The cell's tag is cast to the adapter's AlbumHolderView, and the adapter uses the
			// path to decide how that cell's marker looks.
			adapter.setSelectVisible((LocalAlbumContentAdapter.AlbumHolderView) view.getTag(), path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_album_content_btn_ok:
			Intent data = new Intent();
			// The shared list object itself is put in the result, and it is not cleared here, so
			// the static field still holds these paths after finish.
			data.putExtra("data", LocalAlbumAcitvity.selectFilePath);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
			break;
		case R.id.local_album_content_btn_preview:
			// 预览
			Intent intent=new Intent(getActivity(),BrowserPicActivity.class);
			ArrayList<String> items=new ArrayList<String>();
			for(int i=0;i<LocalAlbumAcitvity.selectFilePath.size();i++){
				items.add("file://"+LocalAlbumAcitvity.selectFilePath.get(i));
			}
			intent.putExtra("items",items);
			getActivity().startActivity(intent);
			
			break;
			case R.id.iv_back:
			//返回
			getActivity().onBackPressed();
			break;
        case R.id.btn_cancel:
			//取消
			//清空数据
			LocalAlbumAcitvity.selectFilePath.clear();
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加Pic到layout中
	 */
	private void addPicsToLayout(ArrayList<String> picPaths) {
		// Removing the old thumbnails first makes repeated calls rebuild the strip instead of
		// appending to it.
		imageContainer.removeAllViews();
		for (int i = 0; i < picPaths.size(); i++) {
			ImageView img = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BitmapUtil.dip2px(getActivity(), 40),
					BitmapUtil.dip2px(getActivity(), 40));
			img.setLayoutParams(params);
			// A final copy is needed so each click listener opens its own image rather than one
			// shared by the loop.
			final String imagePath = picPaths.get(i);
			ImageLoader.getInstance().displayImage("file://" + imagePath, img,
					ImageUtil.getDisplayImageOptions());
			imageContainer.addView(img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageUtil.showPicByUrl(getActivity(), "file://" + imagePath);
				}
			});
		}
	}

	/**
	 * 显示图片选择条
	 */
	private void showImagesBar() {
		btnPreview.setEnabled(true);
		btnOk.setEnabled(true);
		// Rewritten on every call so the count follows the list; with 3 paths the label is the
		// base text plus "(3)".
		btnOk.setText(btnTxt+"("+LocalAlbumAcitvity.selectFilePath.size()+")");
		// The slide plays only while the footer is GONE, so later picks with the footer already
		// shown just update the label.
		if (footer.getVisibility() == View.GONE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					0, BitmapUtil.dip2px(getActivity(), 40), 0);
			translateAnimation.setDuration(300);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The footer becomes VISIBLE only when the 40dp upward slide ends.
					// clearAnimation then drops the fill-after transform, so the view rests at its
					// laid-out position.
					footer.setVisibility(View.VISIBLE);
					footer.clearAnimation();
				}
			});
			footer.startAnimation(translateAnimation);
		}
	}

	/**
	 * 隐藏图片选择条
	 */
	private void hiddenImagesBar() {
		btnPreview.setEnabled(false);
		btnOk.setEnabled(false);
		btnOk.setText(btnTxt);
		// Mirror of showImagesBar: the slide plays only from VISIBLE, moves the footer 40dp down,
		// and sets GONE when it ends.
		if (footer.getVisibility() == View.VISIBLE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					0, 0, BitmapUtil.dip2px(getActivity(), 40));
			translateAnimation.setDuration(300);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					footer.setVisibility(View.GONE);
					footer.clearAnimation();
				}
			});
			footer.startAnimation(translateAnimation);
		}
	}
}
