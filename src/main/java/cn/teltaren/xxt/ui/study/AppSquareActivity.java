/*
 * Shows lists of apps in a ViewPager under a tab strip, with a title bar that switches between a
 * title view and a search box. It starts with a single "订购优先" page. The first search that differs
 * from the previous one adds a "筛选" page, moves to it and passes the text to the registered
 * LoadSearchListener. Detail screens that return "updated" set a flag, their result is forwarded
 * to the fragment of the current page, and the flag is returned to the caller on leaving.
 */
package cn.teltaren.xxt.ui.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class AppSquareActivity extends FragmentActivity implements View.OnClickListener{

    //viewpager的适配器
    private MyPagerFragmentAdapter adapter;

    /**
     * Child 1 is treated as the search state: the search button moves to it, and search or back
     * returns to child 0.
     */
    private ViewSwitcher viewSwitcher; //顶部标题切换容器

    private ImageView vBack; // 返回按钮
    private ImageView ivSearch; //搜索按钮
    private ImageView ivSecondSearch; //搜索按钮
    private EditText etSearch; //搜索编辑框

    //ViewPager实现顶部条目
    private PagerTabStrip mPagerTabStrip;
    private ViewPager mViewPager;
    ArrayList<Fragment> fragmentList;
    ArrayList<String> titleList;
    /**
     * Null until the first search; it is created and added as page 1 at most once.
     */
    private AppChooseFragement appChooseFragement;


    private final int TOTAL_COUNT = 2; //总页码
    /**
     * Set through setLoadSearchListener; while null, a search only switches pages.
     */
    private LoadSearchListener listener; //加载搜索的监听器

    /**
     * Sticky: set when any detail result reports a change, and never cleared here.
     */
    private boolean updated = false;

    /**
     * Last submitted text, used to skip reloading a repeated search.
     */
    private String recordContent = null; //记录搜索记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_app_square);

        initView();
    }

    private void initView() {

        //初始化搜索按钮和搜索框
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSecondSearch = (ImageView) findViewById(R.id.iv_search_second);
        etSearch = (EditText) findViewById(R.id.edit_search);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        ivSearch.setOnClickListener(this);
        ivSecondSearch.setOnClickListener(this);

        //EditText控件的焦点监听器，如果失去焦点就关闭输入法
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                }
            }
        });

        //设置切换时的动画
        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

        vBack =  (ImageView) findViewById(R.id.btn_back);
        vBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();

            }

        });

        //初始化tabstrip
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tabstrip);
        mPagerTabStrip.setTabIndicatorColorResource(R.color.app_tab_txt_color);

        //viewpager设置
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        fragmentList = new ArrayList<Fragment>();
        titleList = new ArrayList<String>();

        //向标题和fragment列表中添加数据
        titleList.add("订购优先");
        fragmentList.add(new AppBuyFirstFragement());

        //数据适配器
        adapter = new MyPagerFragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);

        //设置适配器
        mViewPager.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            //点击搜索按钮切换标题
            case R.id.iv_search :
                viewSwitcher.showNext();
                break;

            //回调方法加载搜索内容
            case R.id.iv_search_second :

                String content = etSearch.getText().toString();

                // Empty text shows a toast and leaves the search box open.
                if(TextUtils.isEmpty(content)) {
                    UIUtil.showToast(this, "请输入搜索内容");
                    break;
                }

                // Example: searching "math" twice only closes the box the second time; searching
                // "art" after "math" switches to page 1 and loads again.
                if(!content.equals(recordContent)) {
                    if(appChooseFragement == null) {
                        appChooseFragement = new AppChooseFragement();
                        titleList.add("筛选");
                        fragmentList.add(appChooseFragement);
                        // 适配器发生改变. Notified first: this makes the new tab (and sets its
                        // listener) at once, and the pager can only move to a page it knows.
                        adapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(1);
                    } else {
                        mViewPager.setCurrentItem(1);
                    }

                    if(listener != null) {
                        listener.loadSearch(content);
                    }
                }

                // Returns the bar to the title view after any non-empty search, repeated or not.
                viewSwitcher.showPrevious();
                //记录上次输入的内容
                recordContent = content;

                break;
            default :
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only detail results with RESULT_OK are handled; a result with RESULT_OK always carries
        // an Intent here, because getBooleanExtra is called on it without a null check.
        if(requestCode == AppChooseFragement.DETAIL_REQUEST && resultCode == RESULT_OK) {
            if(data.getBooleanExtra("updated", false)) {
                updated = true;
            }

            // Forwards the result to the fragment on the visible page, either page 0 or page 1.
            if(mViewPager.getCurrentItem()==0){
                fragmentList.get(0).onActivityResult(requestCode, resultCode, data);
            }else if(mViewPager.getCurrentItem()==1){
                fragmentList.get(1).onActivityResult(requestCode, resultCode, data);
            }

            System.out.println("--------------------"+data.getBooleanExtra("updated", false));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box; only from the title view does it finish and report
        // "updated".
        if(viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.showPrevious();
        } else {
            Intent intent = new Intent();
            intent.putExtra("updated", updated);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * Receives the search text when a new search is submitted.
     */
    public interface LoadSearchListener {
        public void loadSearch(String content);
    }

    /**
     * 设置加载搜索内容监听器
     * @param listener
     */
    public void setLoadSearchListener(LoadSearchListener listener) {
        this.listener = listener;
    }



    /**
     *  适配器内部类
     */
    private class MyPagerFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Point at the activity's own lists, not copies, so the adapter sees every later add.
         */
        private List<Fragment> mfragmentList;
        private List<String> mtitleList;

        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            this.mfragmentList = fragmentList;
            this.mtitleList = titleList;
        }


        @Override
        public Fragment getItem(int position) {

            // Returns null when the list is empty; otherwise the index must be below getCount.
            return mfragmentList == null || mfragmentList.size() == 0 ? null : mfragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Gives an empty title for a position that has a page but no title.
            return mtitleList.size()>position?mtitleList.get(position):"";
        }

        @Override
        public int getCount() {

            return mfragmentList == null ? 0 : mfragmentList.size();
        }
    }

}
