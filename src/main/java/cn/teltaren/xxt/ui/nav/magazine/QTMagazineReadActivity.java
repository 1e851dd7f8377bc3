/*
 * Shows one magazine issue as swipeable pages. onCreate reads the post and chapter ids from the
 * launching intent and checks for a current role. With a role it builds a UserInfo and then runs
 * initView and loadDate in that order. loadDate reads the post's chapters from MagazineDao,
 * creates one QTMagazineReadPagerFragment per chapter and opens the pager at the requested
 * chapter. A page-change listener shares pageFlag, pageTotal and isTurn with the activity: one
 * more swipe back on the first page closes the activity, and the last page shows a notice. A
 * first-use prompt overlay appears once per user and account type.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.MagazineChapterItem;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.db.dao.MagazineDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(9)
public class QTMagazineReadActivity extends FragmentActivity implements View.OnClickListener{
	
	
	ImageView backBtn;
	ImageView returnCategory;
	ImageView iv_prompt;
	ViewPager viewPager;
	ArrayList<Fragment> pageList;
	List<MagazineChapterItem> allList;
 	TextView title_text;
	/**
	 * Post whose chapters are listed; -1 when the intent has no POSTID extra.
	 */
	Integer postId;
	/**
	 * Chapter to open first, matched against each chapter id in loadDate; -1 when absent, which
	 * leaves page 0 selected.
	 */
	Integer charterId;
	int pageIndex;
	/**
	 * Starts as the page to open, then holds the page last reported by onPageScrolled, which is
	 * read when the pager goes idle.
	 */
	int pageFlag;
	/**
	 * Set when a drag starts and cleared when the pager settles, so it is still true at idle only
	 * when a drag ended without settling, such as pulling past page 0.
	 */
	boolean isTurn = false;
	String magazineUrl; 
	protected Activity aContext;
	/**
	 * Static, so it is fetched once and shared by later instances.
	 */
	protected static AppContext appContext;
	protected static Role currentRole;
	private UserInfo mUser;
	/**
	 * Chapter count, set in loadDate and used to detect the last page.
	 */
	int pageTotal;
 	@SuppressLint("NewApi")
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_magazine_read);
		int currentapiVersion = Build.VERSION.SDK_INT;
		postId = this.getIntent().getIntExtra("POSTID", -1);
		charterId = this.getIntent().getIntExtra("CHARTERID", -1);
		this.aContext = this;
		if (appContext == null) {
			appContext = (AppContext) getApplicationContext();
		}
		currentRole = appContext.getCurrentRole();
		// Without a role only the re-login dialog runs; views are never bound and viewPager stays
		// null.
		if (currentRole == null) {
			UIUtil.reLoginDialog(aContext,
					aContext.getString(R.string.session_over_time));
		} else {
			mUser = new UserInfo();
			mUser.setSchoolId(currentRole.getSchoolId());
			mUser.setUserId(currentRole.getUserId());
			mUser.setAccountType(currentRole.getUserType());
			mUser.setAreaAbb(currentRole.getAreaAbb());
			// initView must come first: it creates pageList, allList and viewPager, which loadDate
			// fills and uses, and it needs mUser for the prompt key.
			initView();
			loadDate();
		}
	}
	
	
	
 	public void loadDate(){
 		MagazineDao dao = new MagazineDao(QTMagazineReadActivity.this, mUser);
 		allList.addAll(dao.chapter_find_all(postId));
 		pageTotal = allList.size();
		for (int i = 0; i < allList.size(); i++) {
			pageList.add(QTMagazineReadPagerFragment.newInstance(allList.get(i).getPostId(), allList.get(i).getChapterId()));
			// Integer values are compared with equals. For example, chapter ids 7, 9, 12 with
			// charterId 9 give pageFlag 1. With no match pageFlag keeps the 0 from initView, and
			// with duplicates the last match wins.
			if(allList.get(i).getChapterId().equals(charterId)){
				pageFlag = i;
			}
		}
		viewPager.setAdapter(new QTMagazineFragmentPagerAdapter(getSupportFragmentManager(), pageList));
		viewPager.setCurrentItem(pageFlag);
		// Attached only after the pager has its adapter and starting page.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	
	public void initView(){
		pageFlag = 0;
		this.backBtn = (ImageView) findViewById(R.id.magazine_read_btn_back);
		this.backBtn.setOnClickListener(this);
		this.returnCategory = (ImageView) findViewById(R.id.magazine_read_btn_category);
		this.returnCategory.setOnClickListener(this);
		this.viewPager = (ViewPager) findViewById(R.id.magazine_read_vpager);
		pageList = new ArrayList<Fragment>();
		allList = new ArrayList<MagazineChapterItem>();
		iv_prompt = (ImageView) findViewById(R.id.iv_prompt);
		/*判断是否是第一次进入杂志阅读
		 * */
		
		SharedPreferences mSharedPreferences =PreferenceManager.getDefaultSharedPreferences(QTMagazineReadActivity.this);  
		// The key combines a fixed prefix with the user id and account type, so each user and role
		// on the device sees the prompt once.
		String str="magezine_2.0.6"+mUser.getUserId()+mUser.getAccountType();
		boolean isfirstUseMagezine = mSharedPreferences.getBoolean(str,true);
		// Defaults to true when the key has never been written.
		if (isfirstUseMagezine) {
			iv_prompt.setVisibility(View.VISIBLE);
			iv_prompt.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					iv_prompt.setVisibility(View.GONE);
					return true;
				}
			});
			// The flag is written as soon as the prompt is shown, so it won't return even if the
			// user never touches it.
			SharedPreferences.Editor editor = mSharedPreferences.edit();  
			editor.putBoolean(str,false);
			editor.commit();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.magazine_read_btn_back){
			this.finish();
		}
		// CLEAR_TOP closes any activities above an existing QTMagazineActivity in the task, and
		// this one finishes as well.
		if(v.getId() == R.id.magazine_read_btn_category){
			Intent intent = new Intent(QTMagazineReadActivity.this, QTMagazineActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
	}
	
	

	@Override
	protected void onDestroy() {
		// Guarded because viewPager is never bound when onCreate took the re-login path.
		if (viewPager != null) {
			viewPager.setAdapter(null);
		}
		viewPager = null;
		super.onDestroy();
		System.gc();
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			 Log.d(QTMagazineReadActivity.class.getSimpleName(), "|onPageSelected()"+position);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			 Log.d(QTMagazineReadActivity.class.getSimpleName(), "|onPageScrolled()"+position+"::"+positionOffset+"::"+positionOffsetPixels);
			 // Receives the index of the leftmost visible page on every scroll step, so once the
			 // pager is idle pageFlag is the page that settled.
			 pageFlag = position;
			 if(position == pageTotal-1){
				 
			 }
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			 Log.d(QTMagazineReadActivity.class.getSimpleName(), "|onPageScrollStateChanged()"+state);
			 switch (state) {
			// For example, with pageTotal 5, idling on page 4 shows the toast. With a single
			// chapter, a drag without settling finishes the activity; otherwise the toast shows.
			case ViewPager.SCROLL_STATE_IDLE: //处于第一页时再滑动就返回，处于最后一页时给出提示
				 if(pageFlag == 0 && isTurn){
					 QTMagazineReadActivity.this.finish();
				 }else if(pageTotal-1 == pageFlag){
					 UIUtil.showToast(QTMagazineReadActivity.this, "已经是最后一页");
				 }
				break;
			case ViewPager.SCROLL_STATE_DRAGGING: //正在滑页
				isTurn = true;
				break;
			case ViewPager.SCROLL_STATE_SETTLING: //释放手指
				isTurn = false;
				break;
			}
		}
	};
}
