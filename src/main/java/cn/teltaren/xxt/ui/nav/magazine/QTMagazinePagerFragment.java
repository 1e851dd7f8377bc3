/*
 * Represents one pager page for a head chapter of an issue. newInstance puts the chapter's head
 * image URL, category, title, post id and chapter id into the argument bundle. onCreateView reads
 * them back, inflates the page and makes its image open QTMagazineReadActivity at that chapter.
 * onStart calls loadMagazine, which loads the image with the screen size as query parameters and
 * fills the category and title texts.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.MagazineChapterItem;
import cn.teltaren.xxt.jiezhangjz.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QTMagazinePagerFragment extends Fragment {

    private String imageUrl;
    private String category;
    private String content;
    Integer postId;
    Integer chapterId;

    private ImageView backimage;

    private View contentView;
    private DisplayImageOptions mHeadOptions;

    /**
     * Values go into the argument bundle rather than fields, so they come back when the system
     * recreates the fragment.
     */
    public static QTMagazinePagerFragment newInstance(MagazineChapterItem magazineChapterItem) {
        QTMagazinePagerFragment f = new QTMagazinePagerFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", magazineChapterItem.getHeadImage());
        args.putString("category", magazineChapterItem.getCategory());
        args.putString("content", magazineChapterItem.getTitle());
        args.putInt("postId", magazineChapterItem.getPostId());
        args.putInt("chapterId", magazineChapterItem.getChapterId());
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        imageUrl = bundle.getString("imageUrl");
        category = bundle.getString("category");
        content = bundle.getString("content");
        postId = bundle.getInt("postId");
        chapterId = bundle.getInt("chapterId");
        // Inflated without a parent; the pager attaches the returned view itself.
        contentView = inflater.inflate(R.layout.qt_magazine_fragment_layout, null);
        backimage = (ImageView) contentView.findViewById(R.id.magazine_menu_back);
        // Tapping the page image opens the reader at this page's own post and chapter.
        backimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),QTMagazineReadActivity.class);
                intent.putExtra("POSTID", postId);
                intent.putExtra("CHARTERID", chapterId);
                getActivity().startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so contentView is already set when loadMagazine
        // reads it.
        loadMagazine();
    }

    public void loadMagazine() {
        backimage = (ImageView) contentView.findViewById(R.id.magazine_menu_back);

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        // On a 1080x1920 display the request becomes the head image URL followed by
        // "?screenWidth=1080&screenHeight=1920".
        String imgUrl = imageUrl + "?screenWidth=" + screenWidth + "&screenHeight="
                + screenHeight;
        Log.i("QTMagazinePagerFragment", "imgUrl = " + imgUrl);
        // Uses the image loader's configured default options, so no placeholder or rounding is
        // applied here.
        ImageLoader.getInstance().displayImage(imgUrl, backimage);

        TextView category_text = (TextView) contentView.findViewById(R.id.magazine_menu_title);
        // A null category shows as the text "null" before the full-width colon.
        category_text.setText(category + "：");

        TextView content_text = (TextView) contentView.findViewById(R.id.magazine_menu_content);
        content_text.setText(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
