/*
 * Shows the table of contents for one magazine issue. It has a header with the issue's name,
 * category and date, a list of directories that each hold a nested chapter list, and a ViewPager
 * with one page per head chapter. onCreate reads the magazine from the intent and the role from
 * the application; with no role it only shows a re-login dialog, otherwise it runs initView and
 * then loadDate. loadDate reads directories from MagazineDao and, if there are none, fetches them
 * through QTMagazineService and rereads the database in the callback. showLoadData then builds the
 * pages, attaches chapters to each directory and reveals the list. Row taps, chapter taps and left
 * swipes open QTMagazineReadActivity with "POSTID" and "CHARTERID"; a right swipe finishes.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.MagazineChapterItem;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.MagazineMenu;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MagazineDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.OnSwipeTouchListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class QTMagazineMenuActivity extends FragmentActivity implements View.OnClickListener {

    GestureDetector gestureDetector;

    ViewPager viewPager;

    /**
     * Pager fragments, one per head chapter, added in showLoadData in the order the DAO returns
     * them.
     */
    ArrayList<Fragment> list;

    /**
     * Directories of the issue; menuAdapter holds this same list instance, so it is changed in
     * place with clear/addAll and then notified, never reassigned while the screen is live.
     */
    List<MagazineMenu> menulist;

    List<MagazineChapterItem> headlist;

    /**
     * Issue id taken from the magazine; it keys every DAO query and the network fetch.
     */
    Integer postId;

    ListView menuListView;

    MagazineMenuListAdapter menuAdapter;

    private DisplayImageOptions mHeadOptions;

    private MagazineItem PARAMS_MAGAZINE;

    private UserInfo mUser;

    private ProgressBar listPro;

    /**
     * Static, so it is shared by all instances and assigned from the application context only the
     * first time it is null.
     */
    protected static AppContext appContext;

    /**
     * Static as well, but refreshed from appContext on every onCreate.
     */
    protected static Role currentRole;
    protected Activity aContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qt_magazine_menu);

        PARAMS_MAGAZINE = (MagazineItem) this.getIntent().getSerializableExtra("PARAMS_MAGAZINE");

        // This runs before the role check, so the magazine extra is required even when the session
        // has expired.
        postId = PARAMS_MAGAZINE.getPostId();

        aContext = this;
        if (appContext == null)
            appContext = (AppContext) this.getApplicationContext();
        currentRole = appContext.getCurrentRole();

        // With no role, initView and loadDate are skipped and no views are bound; onDestroy
        // null-checks for this case.
        if (currentRole == null) {
            UIUtil.reLoginDialog(aContext,
                                 aContext.getString(R.string.session_over_time));
        } else {
            mUser = new UserInfo();
            mUser.setSchoolId(currentRole.getSchoolId());
            mUser.setUserId(currentRole.getUserId());
            mUser.setAccountType(currentRole.getUserType());
            mUser.setAreaAbb(currentRole.getAreaAbb());

            initView();
            loadDate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {

        viewPager = (ViewPager) findViewById(R.id.magazine_vpager);

        list = new ArrayList<Fragment>();

        menulist = new ArrayList<MagazineMenu>();

        headlist = new ArrayList<MagazineChapterItem>();

        // Inflated without a parent and added as the list's header, which shifts every directory
        // row down by one position in the item click handler.
        View headerView = getLayoutInflater().inflate(R.layout.qt_magazine_list_head, null);

        TextView number = (TextView) headerView.findViewById(R.id.magazine_head_post_number); //Issue期数
        TextView category = (TextView) headerView.findViewById(R.id.magazine_head_post_category); //Category分类
        TextView time = (TextView) headerView.findViewById(R.id.magazine_head_post_time);

        number.setText(PARAMS_MAGAZINE.getName());
        category.setText(PARAMS_MAGAZINE.getCategory());
        time.setText(PARAMS_MAGAZINE.getPostDate());

        menuListView = (ListView) findViewById(R.id.magazine_menu_list);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        menuListView.addHeaderView(headerView);
        // The adapter wraps menulist itself, so later additions show after notifyDataSetChanged.
        menuAdapter = new MagazineMenuListAdapter(this, menulist);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("列表按下  index = " + position);
                // position 0 is the header view
                if (position > 0 && !menulist.get(position - 1).getChapters().isEmpty()) {
                    Log.e("onItemClick", "menuListView.setOnItemClickListener");
                    Intent intent = new Intent();
                    intent.setClass(QTMagazineMenuActivity.this, QTMagazineReadActivity.class);
                    intent.putExtra("POSTID", PARAMS_MAGAZINE.getPostId());
                    // Row position 1 maps to menulist index 0. The reader opens at the first
                    // chapter of that directory, so a directory without chapters opens nothing.
                    intent.putExtra("CHARTERID",
                                    menulist.get(position - 1).getChapters().get(0).getChapterId());
                    startActivity(intent);
                }
            }

        });

        // Used only by MagazineMenuListAdapter for directory logos; rows are drawn only once
        // menulist has entries, so building it after setAdapter is early enough.
        mHeadOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().displayer(
                        new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(
                                R.dimen.bitmap_rounded_size_normal))).build();
        //加入进度条
        listPro = (ProgressBar) findViewById(R.id.magazine_menu_list_progressBar);
        // Shows a fixed progress value rather than an animation; loadDate resets it to 0.
        listPro.setIndeterminate(false);
        gestureDetector = new GestureDetector(OnGestureListener);
        // Handles swipes on the list: right closes the screen, left opens the reader, and vertical
        // swipes return false.
        menuListView.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public boolean onSwipeRight() {
                Log.e("OnSwipeTouchListener", "onSwipeRight");
                QTMagazineMenuActivity.this.finish();
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                Log.e("OnSwipeTouchListener", "onSwipeLeft");
                // Left swipe opens the reader at the first chapter of the first directory; if that
                // directory has no chapters it returns false and opens nothing.
                if (menulist.get(0).getChapters().isEmpty()) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClass(QTMagazineMenuActivity.this, QTMagazineReadActivity.class);
                intent.putExtra("POSTID", PARAMS_MAGAZINE.getPostId());
                intent.putExtra("CHARTERID",
                                menulist.get(0).getChapters().get(0).getChapterId());
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onSwipeTop() {
                Log.i("OnSwipeTouchListener", "onSwipeTop");
                return false;
            }

            @Override
            public boolean onSwipeBottom() {
                Log.i("OnSwipeTouchListener", "onSwipeBottom");
                return false;
            }
        });

    }

    private void loadDate() {
        //加入进度条
        listPro.setVisibility(View.VISIBLE);
        listPro.setProgress(0);
        menuListView.setVisibility(View.GONE);
        // Final so the network callback can reread through the same DAO.
        final MagazineDao dao = new MagazineDao(this, mUser);
        // The local database is read first; the network is used only when it holds no directories
        // for this issue.
        menulist.addAll(dao.menu_findById(postId));
        //先查询数据库，为空时请求网络
        if (menulist == null || menulist.size() == 0) {
            // The callback ignores the result string and rereads the database, so it depends on
            // the service having stored the menu there. If the reread is still empty, the progress
            // bar stays up and the list stays hidden.
            QTMagazineService.GetMagazineMenu(this, mUser, postId,
                                              new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
                                                  //更新
                                                  @Override
                                                  public void onResult(String result) {
                                                      List<MagazineMenu> _temp = dao.menu_findById(postId);
                                                      if (_temp != null && _temp.size() > 0) {
                                                          // Clears before adding so that directories are not
                                                          // listed twice.
                                                          menulist.clear();
                                                          menulist.addAll(_temp);
                                                          showLoadData();
                                                      }
                                                  }
                                              });
        } else {
            showLoadData();
        }
    }

    /**
     * Runs on both loading paths once directories are available; it also fills the pager and
     * attaches each directory's chapters, all from the same DAO.
     */
    void showLoadData() {
        MagazineDao dao = new MagazineDao(this, mUser);
        headlist.addAll(dao.chapter_find_all_head(postId));
        for (int i = 0; i < headlist.size(); i++) {
            list.add(QTMagazinePagerFragment.newInstance(headlist.get(i)));
        }

        // The pager gets a fresh adapter over list, built after all fragments have been added.
        viewPager.setAdapter(new QTMagazineFragmentPagerAdapter(getSupportFragmentManager(), list));
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Chapters must be attached before notifyDataSetChanged, because getView and every click
        // handler read getChapters from these items.
        for (MagazineMenu item : menulist) {
            item.setChapters(dao.chapter_find_by_id(postId, item.getDirectoryId()));
        }

        // Swaps the progress bar for the list only after the data is complete.
        listPro.setVisibility(View.GONE);
        menuListView.setVisibility(View.VISIBLE);
        menuAdapter.notifyDataSetChanged();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One row per directory, showing its logo and name plus a nested ListView of its chapters;
     * getItem and getItemId are not used, because the click handlers index the list by position.
     */
    public class MagazineMenuListAdapter extends BaseAdapter {

        private Context context;
        private List<MagazineMenu> item;

        public MagazineMenuListAdapter(Context context, List<MagazineMenu> menu_list) {
            this.context = context;
            this.item = menu_list;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View holder: it is created with a freshly inflated row and recovered from the tag
            // when a row is recycled.
            ListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(context).inflate(R.layout.qt_item_magazine_menu,
                                                                   null);
                listItemView.logo_ico = (ImageView) convertView
                        .findViewById(R.id.magazine_menu_logo);
                listItemView.title = (TextView) convertView.findViewById(R.id.magazine_menu_title);
                listItemView.chapterList = (ListView) convertView
                        .findViewById(R.id.magazine_chapter_list);

                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // Captured as final so the chapter click listener still knows which directory this row
            // showed.
            final int index = position;

            ImageLoader.getInstance().displayImage(item.get(index).getDirectoryLogo(),
                                                   listItemView.logo_ico, mHeadOptions, null);
            // Tags the logo with its row index as text.
            listItemView.logo_ico.setContentDescription(String.valueOf(index));

            listItemView.title.setText(item.get(index).getDirectoryName());
            // A new chapter adapter is bound on every call because recycled rows may have shown
            // another directory.
            ChapterListAdapter ChapterAdapter = new ChapterListAdapter(context, item.get(index)
                    .getChapters());
            listItemView.chapterList.setAdapter(ChapterAdapter);
            listItemView.chapterList.setOnItemClickListener(null);
            listItemView.chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("onItemClick", "chapterList.setOnItemClickListener");
                    Intent intent = new Intent();
                    intent.setClass(QTMagazineMenuActivity.this, QTMagazineReadActivity.class);
                    intent.putExtra("POSTID", PARAMS_MAGAZINE.getPostId());
                    // index selects the directory row and position selects the chapter inside the
                    // nested list, which has no header, so no offset is needed.
                    intent.putExtra("CHARTERID",
                                    item.get(index).getChapters().get(position).getChapterId());
                    // context is this activity, passed in from initView.
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Binds one directory's chapters: the first text shows the chapter's category and the second
     * its title, the same pairing the pager pages use.
     */
    public class ChapterListAdapter extends BaseAdapter {

        private Context context;
        private List<MagazineChapterItem> item;

        public ChapterListAdapter(Context context, List<MagazineChapterItem> menu_list) {
            this.context = context;
            this.item = menu_list;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChapterListItemView listItemView = null;
            if (convertView == null) {
                listItemView = new ChapterListItemView();
                convertView = LayoutInflater.from(context).inflate(
                                                                   R.layout.qt_item_magazine_chapter,
                                                                   null);
                listItemView.title = (TextView) convertView
                        .findViewById(R.id.magazine_chapter_title);
                listItemView.content = (TextView) convertView
                        .findViewById(R.id.magazine_chapter_content);

                convertView.setTag(listItemView);
            } else {
                listItemView = (ChapterListItemView) convertView.getTag();
            }

            listItemView.title.setText(item.get(position).getCategory());
            listItemView.content.setText(item.get(position).getTitle());
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only onFling acts, and only on horizontal distance: a fling from x=500 to x=350 (150 > 120)
     * opens the reader at the first chapter of the first directory, while one from x=500 to x=650
     * (-150 < -120) finishes.
     */
    private GestureDetector.OnGestureListener OnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 120) {
                Intent intent = new Intent();
                intent.setClass(QTMagazineMenuActivity.this, QTMagazineReadActivity.class);
                intent.putExtra("POSTID", PARAMS_MAGAZINE.getPostId());
                intent.putExtra("CHARTERID",
                                menulist.get(0).getChapters().get(0).getChapterId());
                startActivity(intent);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                QTMagazineMenuActivity.this.finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * Holder for the two text views of a chapter row.
     */
    public final class ChapterListItemView {

        public TextView title;
        public TextView content;
    }

    /**
     * Holder for a directory row's logo, title and nested chapter list.
     */
    public final class ListItemView {

        public ImageView logo_ico;
        public TextView title;
        public ListView chapterList;
    }

    @Override
    protected void onDestroy() {
        // views are not set up when the session has expired
        if (menuListView != null) {
            // Detaching the adapters releases their references to the lists and fragments before
            // the fields are cleared.
            menuListView.setAdapter(null);
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        viewPager = null;
        menuListView = null;
        menulist = null;
        headlist = null;
        super.onDestroy();
    }
}
