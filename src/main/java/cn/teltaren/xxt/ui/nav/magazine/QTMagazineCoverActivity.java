/*
 * Shows one magazine issue's cover full screen and moves on to its table of contents when the
 * cover is tapped. onCreate reads the MagazineItem from the "PARAMS_MAGAZINE" extra and copies the
 * current role inherited from BaseActivity into a UserInfo. It then sets up the image options and
 * calls initView and loadData, in that order. loadData requests the original cover image with the
 * screen size appended as query parameters, and the listener keeps a progress dialog up while the
 * image loads. Tapping the cover passes the same magazine to QTMagazineMenuActivity and closes
 * this screen.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class QTMagazineCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The magazine handed over by the caller; loadData and onClick both read it, so the launching
     * intent must carry it.
     */
    private MagazineItem PARAMS_MAGAZINE;

    private ImageView magazine_cover;

    private static final String TAG = "QTMagazineCoverActivity";

    /**
     * Shows magazine_default as the placeholder while loading, for an empty URI and on failure;
     * caches in memory and on disk and rounds the corners with a radius of 20.
     */
    private DisplayImageOptions mHeadOptions;
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_magazine_cover);
        Log.v(TAG, "onCreate");
        PARAMS_MAGAZINE = (MagazineItem) this.getIntent().getSerializableExtra("PARAMS_MAGAZINE");

        // Copies school, user, account type and area from the inherited currentRole into a
        // UserInfo.
        user = new UserInfo();
        user.setSchoolId(currentRole.getSchoolId());
        user.setUserId(currentRole.getUserId());
        user.setAccountType(currentRole.getUserType());
        user.setAreaAbb(currentRole.getAreaAbb());

        mHeadOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.magazine_default)
                .showImageForEmptyUri(R.drawable.magazine_default)
                .showImageOnFail(R.drawable.magazine_default).cacheInMemory()
                .cacheOnDisc().displayer(new RoundedBitmapDisplayer(20)).build();

        // initView must run first because loadData hands magazine_cover to the image loader.
        initView();

        loadData();
    }

    public void initView() {
        magazine_cover = (ImageView) findViewById(R.id.magazine_cover);
        magazine_cover.setOnClickListener(this);

    }



    public void loadData() {
        // On a 720x1280 display the request becomes the cover URL followed by
        // "?screenWidth=720&screenHeight=1280".
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        String imgUrl = PARAMS_MAGAZINE.getCoverOriginal() + "?screenWidth=" + screenWidth
                + "&screenHeight=" + screenHeight;
        ImageLoader.getInstance().displayImage(imgUrl, magazine_cover, mHeadOptions,
                imageLoadingListener);
    }

    /**
     * One dialog is shown when loading starts and is dismissed on failure, completion and
     * cancellation alike, so it closes on every way a load can end.
     */
    public ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            UIUtil.showProgressDialog(QTMagazineCoverActivity.this, "", "封面加载中...");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            UIUtil.dismissProgressDialog();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            UIUtil.dismissProgressDialog();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            UIUtil.dismissProgressDialog();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the cover registers this listener, so no other id reaches the switch.
        switch (v.getId()) {
            case R.id.magazine_cover:
                Intent intent = new Intent();
                intent.setClass(QTMagazineCoverActivity.this, QTMagazineMenuActivity.class);
                intent.putExtra("PARAMS_MAGAZINE", PARAMS_MAGAZINE);
                startActivity(intent);
                // Finishing here removes the cover from the back stack, so Back from the menu does
                // not return to it.
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
