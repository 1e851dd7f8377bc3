/*
 * Shows attendance records in one of two ways, chosen by userType. For type 2, a native list for a
 * chosen day is fetched on a worker thread and handed to the handler, which fills the adapter. For
 * type 1, a WebView page is shown; it reads values from the info map and calls back into the
 * activity through the "android" JavaScript bridge. pageIndex tracks which web page is showing so
 * the back button can either close the activity or step the page back. initView must run before
 * loadDate, because loadDate uses the views and fields that initView sets up for the same user
 * type.
 */
package cn.teltaren.xxt.ui.nav.attendance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.WrapBaseAdapter;
import cn.teltaren.xxt.db.bean.AttendanceInfoItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.AttendanceApi;
import cn.teltaren.xxt.net.response.AttendanceResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.elvivik.school.demo.SystemMainPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 师生考勤
 *
 */
public class QTAttendanceActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	public static String VIDEO_INFO = "videoinfo";
	/** 教师考勤网页 */
	private static final String URL_ROOT = "http://203.0.113.10:3005/";
	/**
	 * 返回
	 */
	ImageView backBtn;
	
	/**
	 * Values the web page reads through getParma; they are filled only for type 1 users in
	 * loadDate, and a key that was never put returns null.
	 */
	Map<String,String> info = new HashMap<String,String>();
	
	/**
	 * Assigned only for type 1 users; it stays null for other types, so any use must be guarded by
	 * the same userType check.
	 */
	WebView webview;
	WebViewClient mWebClient;

	TextView title_text;
	/**
	 * 页面切换标志
	 */
	int pageIndex;
	
	// 教师用户定义变量
	
	// view
	private View mInfoLinearLayout;
	/**
	 * These list-side views are looked up only for type 2 users and stay null otherwise.
	 */
	private View loadView;
	private RelativeLayout noMessageLayout;
	private ListView mInfoListView;
	private TextView mDateChoose;
	private RelativeLayout mDatePickerArea;
	private FrameLayout mTopBarArea;
	// DatePicker Area Views
	private Button mDatePickerOk;
	private Button mDatePickerCancle;
	private DatePicker mDatePicker;
	// data
	private AttendanceInfoAdapter mInfoAdapter;
	private PopupWindow videoPopupWindow;
	private VideoView mVideoView;
	private Dialog mVideoDialog;
	  private RelativeLayout mVideoArea;
	/**
	 * mMonth is zero-based like Calendar.MONTH, and mWeek uses Calendar.DAY_OF_WEEK, where 1 is
	 * Sunday and 7 is Saturday.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mWeek;
	
	// 初始化handler里的一些东西
	private Handler handler = new Handler() {
		// The handler is created on the activity's main thread, so the worker's result is applied
		// there; what 1 carries a parsed response, and what -1 carries the AppException shown as a
		// toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AttendanceResponse mResponse = (AttendanceResponse) msg.obj;				
				// The adapter was cleared in loadDate before the request, so these items replace
				// the previous day's rows rather than adding to them.
				mInfoAdapter.appendToList(mResponse.getItems());
				mInfoAdapter.notifyDataSetChanged();
				break;
			case -1:
				AppException e = (AppException) msg.obj;
				AppException.makeToast(aContext, e);
				break;
			}
			// This runs for every message: a failed load with no rows shows the empty layout, and
			// the loading view is always hidden.
			if (mInfoAdapter.getCount() > 0) {
				noMessageLayout.setVisibility(View.GONE);
			} else {
				noMessageLayout.setVisibility(View.VISIBLE);
			}
			loadView.setVisibility(View.GONE);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_attendance);

		initView();
		loadDate();
	}
	/**
	 * Type 2 reloads the list for the selected date, type 1 loads the web page, and any other user
	 * type does nothing.
	 */
	public void loadDate() {
		// 只有家长用户加载考勤列表
		if (userType == 2) {
			
			mInfoAdapter.clear();
			mInfoAdapter.notifyDataSetChanged();

			loadView.setVisibility(View.VISIBLE);
			noMessageLayout.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						String responeBody = AttendanceApi
								.getAttendanceForParent(aContext,
										getFormateDate(mYear, mMonth, mDay));
						AttendanceResponse response = HttpManager
								.jsonParse(responeBody, AttendanceResponse.class);
						System.out.println("str = " + responeBody);
						msg.what = 1;
						msg.obj = response;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					} finally {
						// Sending from finally means the loading view is hidden even when an
						// unchecked exception escapes; that message keeps what 0, so the handler
						// only updates visibility.
						handler.sendMessage(msg);
					}
				}
			}).start();		
		} else if (userType == 1) {
			// 教师用户加载考勤网页，网页通过 android 桥取参数、调用本地方法
			webview.addJavascriptInterface(this, "android");
			webview.setWebViewClient(mWebClient);
			// ctx is built with the same toServer mapping of URL_ROOT that MyWebClinet uses as its
			// prefix test for in-app links.
			info.put("ctx", HttpManager.toServer(URL_ROOT + "mobile/"));
			info.put("schoolId", "" + currentRole.getSchoolId());
			info.put("areaAbb", currentRole.getAreaAbb());
			info.put("userId", "" + currentRole.getUserId());
			info.put("accountType", "" + currentRole.getUserType());
			info.put("userName", currentRole.getUserName());
			info.put("device", "android");
			webview.loadUrl(HttpManager.toServer(URL_ROOT + "mobile/pull/webapp/attend/list?areaAbb="
					+ currentRole.getAreaAbb() + "&userId=" + currentRole.getUserId() + "&account="
					+ currentRole.getAccount() + "&platform=android"));
		}
	}
	
	public void initView() {
		mInfoLinearLayout = findViewById(R.id.attendance_info_area);

		title_text = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		if (userType == 1) {
			title_text.setText("考勤查询");
			mInfoLinearLayout.setVisibility(View.GONE);
			// The client is only created here; loadDate attaches it to the WebView.
			mWebClient = new MyWebClinet();
			webview = (WebView) findViewById(R.id.attendance_webview);
			webview.setVisibility(View.VISIBLE);
			webview.getSettings().setJavaScriptEnabled(true);
		}else if (userType == 2) {
			title_text.setText("孩子考勤");
			loadView = findViewById(R.id.loading_layout);
			noMessageLayout = (RelativeLayout) findViewById(R.id.no_message_layout);
			mInfoListView = (ListView) findViewById(R.id.attendance_listview);
			mInfoAdapter = new AttendanceInfoAdapter();
			mInfoAdapter.setPlayOnClickListener(new onPlayOnClickListener() {
				public void onPlayClick(AttendanceInfoItem item) {
					showVideoActivity(item.getTime());
				}
			});
			mInfoListView.setAdapter(mInfoAdapter);
			
			mDateChoose = (TextView) findViewById(R.id.attendace_date_choose);
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// For example, mMonth 0, mDay 5 and mWeek 2 display as "1月5日" followed by a tab and
			// "周一".
			mDateChoose.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日\t"
					+ "周" + getChineseWeek(mWeek));
			mDateChoose.setOnClickListener(this);
			mDatePickerArea = (RelativeLayout) findViewById(R.id.attendace_datepicker_area);
			
			mDatePickerOk = (Button) findViewById(R.id.datepicker_ok);
			mDatePickerOk.setOnClickListener(this);
			mDatePickerCancle = (Button) findViewById(R.id.datepicker_cancle);
			mDatePickerCancle.setOnClickListener(this);
			mDatePicker = (DatePicker) findViewById(R.id.attendace_datepicker);
		}
		// The page index starts at 1 and becomes 2 only when the page sends its gotoSecondView
		// tag.
		pageIndex = 1;
		
		backBtn  = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
	}
	private void showVideoActivity(String time){

	}
	private void showVideoDialog(AttendanceInfoItem item) {
		if (mVideoDialog == null) {
			mVideoDialog = new Dialog(aContext);
			mVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mVideoDialog.show();
	}
	
	/**
	 * 显示视频播放窗口
	 * @param parentView
	 * @param item
	 */
	private void showVideoPopupWindow(View parentView, AttendanceInfoItem item) {
		int xPos = parentView.getWidth() / 2 - videoPopupWindow.getWidth() / 2;
		videoPopupWindow.showAsDropDown(parentView);
	}
	
	private void PlayRtspStream(VideoView videoView,String rtspUrl){
		videoView.setVideoURI(Uri.parse(rtspUrl));
		videoView.requestFocus();
		videoView.start();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {			
			// On page 1, back closes the activity; on page 2 it asks the web page to return to its
			// first view instead.
			if ( pageIndex == 1) {
				finish();
			}else {
				returnFistPage();
			}
		}else if (v.getId() == R.id.datepicker_ok) {
			// DatePicker months are zero-based like Calendar's, so they are stored unchanged and
			// shifted only for display and the request.
			mYear = mDatePicker.getYear();
			mMonth = mDatePicker.getMonth();
			mDay = mDatePicker.getDayOfMonth();
			Calendar calendar = Calendar.getInstance();
			// The weekday is recomputed from the picked date, because mWeek would otherwise still
			// refer to the old day.
			calendar.set(mYear, mMonth, mDay);
			mWeek = calendar.get(Calendar.DAY_OF_WEEK);
			mDateChoose.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日\t"
					+ "周" + getChineseWeek(mWeek));
			Animation push_out = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_bottom_out);
			mDatePickerArea.setAnimation(push_out);
			mDatePickerArea.setVisibility(View.GONE);
			// After the picker closes, the list is reloaded for the new date.
			loadDate();
		}else if (v.getId() == R.id.datepicker_cancle) {
			Animation push_out = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_bottom_out);
			mDatePickerArea.setAnimation(push_out);
			mDatePickerArea.setVisibility(View.GONE);
		}else if (v.getId() == R.id.attendace_date_choose) {
			Animation push_in = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_bottom_in);
			mDatePickerArea.setAnimation(push_in);
			mDatePickerArea.setVisibility(View.VISIBLE);
		}
	}
	public String getFormateDate(int Year, int Month, int Day) {
		return Year + "-" + (Month + 1) + "-" + Day;
	}
	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 to 7 to their Chinese day characters; any value outside
	 * that range falls back to the Sunday character.
	 */
	public String getChineseWeek(int Week) {
		String chineseWeek = "";
		switch (Week) {
		case 1:
			chineseWeek = "日";
			break;
		case 2:
			chineseWeek = "一";
			break;
		case 3:
			chineseWeek = "二";
			break;
		case 4:
			chineseWeek = "三";
			break;
		case 5:
			chineseWeek = "四";
			break;
		case 6:
			chineseWeek = "五";
			break;
		case 7:
			chineseWeek = "六";
			break;
		default:
			chineseWeek = "日";
		}
		return chineseWeek;
	}
	/**
	 * 按 key 取共享参数
	 * @param key
	 */
	@JavascriptInterface
	public String getParma( String key )
	{
		// The page calls this through the bridge; keys come from the info map filled in loadDate,
		// so an unknown key gives null.
		return info.get(key);
	}
	
	/**
	 * 网页加载监听
	 *
	 */
	private class MyWebClinet extends WebViewClient
	{
		/**
		 * Links under the mapped server root load inside this WebView, and any other non-null URL
		 * is sent to an outside app through ACTION_VIEW. If no app can open it, the error is only
		 * logged.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null && url.startsWith(HttpManager.toServer(URL_ROOT)))
			{
				view.loadUrl(url);
			}
			else if (url != null)
			{
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}

			// Returning true stops the WebView from loading the URL on its own, so every
			// navigation goes through the branches above.
			return true;
		}
	}
	
	/**
	 * 处理网页的调用：返回或第1页跳转第2页
	 * @param todo
	 */
	@JavascriptInterface
	public void invokeNativeMethodByTag(String todo)
	{
		// Only two tags are acted on and any other string is ignored; bridge calls arrive off the
		// UI thread, so the title change is posted with runOnUiThread.
		if( todo.equals("/Main/return") )
		{
			finish();
		}else if(todo.equals("/common/gotoSecondView")){
			pageIndex = 2;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					title_text.setText("考勤明细");
				}});
		}
	}
	
	/**
	 * 返回第1页
	 */
	public void returnFistPage()
	{
		pageIndex = 1;
		// This calls the page's goBackToFirstView function, so the page must define it for the web
		// view to step back.
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("考勤查询");
	}
	
	@Override
	protected void onDestroy() 
	{
		// Only type 1 users have a WebView, so it is torn down here before the superclass cleanup.
		if( userType == 1 )
		{
			webview.removeAllViews();
			webview.freeMemory();
	    	webview.destroy();
	    	webview = null;
		}
	    super.onDestroy();
	    System.gc();
	}
	private interface onPlayOnClickListener {
		void onPlayClick(AttendanceInfoItem item);
	}
	/**
	 * Binds attendance rows from WrapBaseAdapter's items, and the play button is shown only for
	 * rows that can be played back.
	 */
	private class AttendanceInfoAdapter extends WrapBaseAdapter<AttendanceInfoItem> {
		private onPlayOnClickListener PlayOnClickListener;

		public void setPlayOnClickListener(onPlayOnClickListener PlayOnClickListener) {
			this.PlayOnClickListener = PlayOnClickListener;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttendanceInfoHolder holder;
			// Inflated rows keep their child views in a holder tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView == null) {
				holder = new AttendanceInfoHolder();
				convertView = LayoutInflater.from(aContext)
						.inflate(R.layout.qt_attendance_listview_item, null);
				holder.icNum = (TextView) convertView.findViewById(R.id.ic_card_number);
				holder.userName = (TextView) convertView.findViewById(R.id.item_name);
				holder.liveSchool = (TextView) convertView.findViewById(R.id.live_school);
				holder.checkDate = (TextView) convertView.findViewById(R.id.check_date);
				holder.playButton = (Button) convertView.findViewById(R.id.video_play);
				convertView.setTag(holder);
			} else {
				holder = (AttendanceInfoHolder) convertView.getTag();
			}
			final AttendanceInfoItem item= getItem(position);
			holder.userName.setText(item.getName());
			holder.liveSchool.setText(item.getStuType() == 1 ? "住校生" : "非住校生");
			holder.icNum.setText("IC卡号:" + item.getIcno());
			holder.checkDate.setText(item.getTime());

			// The button is hidden unless the row has a device id, an inOrout value above 0 and a
			// time; hidden rows keep whatever listener they had before.
			if (StringUtil.isEmpty(item.getDeviceid()) || item.getInOrout() <= 0 || StringUtil.isEmpty(item.getTime()))
			{
				holder.playButton.setVisibility(View.GONE);
			}
			else
			{
				holder.playButton.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, so a recycled row always plays its current
				// item and never the one it showed earlier.
				holder.playButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent itn = new Intent(aContext, SystemMainPlayer.class);
						// inOrout 1 is labeled as entry, and any other positive value, such as 2,
						// is labeled as exit.
						String doorStr = item.getInOrout() == 1 ? "入" : "出";
						itn.putExtra("door", doorStr);
						itn.putExtra("deviceid", item.getDeviceid());
						if (StringUtil.isEmpty(item.getTime()))
						{
							UIUtil.showToast(aContext, "考勤信息有误");
						}
						else 
						{
							// 取毫秒时间戳的前10位，即秒级时间戳
							String time = DateUtil.timeStrToDate(item.getTime()).getTime()+"";
							// A millisecond timestamp normally has 13 digits, so its first 10
							// digits give seconds; a value with 10 or fewer digits is rejected
							// with a toast and nothing is started.
							if (StringUtil.isEmpty(time) || time.length() <= 10)
							{
								UIUtil.showToast(aContext, "考勤信息有误");
							}
							else 
							{
								time = time.substring(0, 10);
								itn.putExtra("time", time);
								startActivity(itn);
							}
						}
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Holds one row's child views between binds, stored as the row view's tag.
	 */
	private class AttendanceInfoHolder {
		public TextView icNum;
		public TextView userName;
		public TextView liveSchool;
		public TextView checkDate;
		public Button playButton;
	}
}
