/*
 * Shows a weekly timetable, with seven day buttons to choose the weekday and, when userType is 1,
 * a row of class tabs built from TeacherHelper's class list to choose the class. On creation,
 * initView highlights today's button and works out today's Monday-first day number. initData then
 * either loads the class list or fetches the timetable at once. Every fetch goes through getData,
 * which stores the day and starts a ScheduleTask. The task calls ScheduleApi off the main thread
 * and posts either the parsed response or the AppException to the handler, which refills the list
 * and shows or hides the empty-result panel.
 */
package cn.teltaren.xxt.ui.nav.schedule;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ScheduleAdapter;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.ScheduleItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.net.api.ScheduleApi;
import cn.teltaren.xxt.net.response.ScheduleListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 课程表主界面
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener
{
	/** 列表控件及其适配器 */
	private ListView mListview;
	/**
	 * The activity's own copy of the rows; the handler replaces its contents on each successful
	 * fetch before handing them to the adapter.
	 */
	private List<ScheduleItem> mListData;
	private ScheduleAdapter mAdapter;
	/**
	 * Written by ScheduleTask on the background thread; the handler reads the response from the
	 * message instead.
	 */
	private ScheduleListResponse response;

	/** 控件 */
	private ImageView btn_back;
	private RelativeLayout no_message_layout;
	private TextView no_message_txt;

	/** 选择条件 */
	LinearLayout schedule_class_select_panel;
	private RadioGroup mTabGroup;
	Button schedule_day_btn_monday;
	Button schedule_day_btn_tuesday;
	Button schedule_day_btn_webnesday;
	Button schedule_day_btn_thursday;
	Button schedule_day_btn_friday;
	Button schedule_day_btn_saturday;
	Button schedule_day_btn_sunday;
	/**
	 * Filled only by loadClassList; while it is empty and userType is 1, getData does nothing.
	 */
	private List<ClassItem> classList = new ArrayList<ClassItem>();

	/** 今天是星期几 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Calendar numbering, Sunday 1 to Saturday 7, used only to pick which day button starts
	 * highlighted.
	 */
	private int currentDay = today.get(Calendar.DAY_OF_WEEK);

	/** 参数 */
	private int select_classId = -1;
	private int select_type = 1;// 这里type为1唱不知道在做什么用
	/**
	 * Monday-first numbering, 1 to 7, as sent to ScheduleApi; initView overwrites the default with
	 * today's value.
	 */
	private int select_weekDay = 1;// 默认查周一

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// what 1 carries a ScheduleListResponse and what -1 an AppException; any other value
			// is ignored.
			if (msg.what == 1)
			{
				ScheduleListResponse mResponse = (ScheduleListResponse) msg.obj;
				List<ScheduleItem> newlist = mResponse.getItems();
				// The local list and the adapter are both cleared before the new items are added,
				// so results from one day never mix with another's.
				mListData.clear();
				mListData.addAll(newlist);
				mAdapter.clear();
				mAdapter.appendToList(mListData);
				mAdapter.notifyDataSetChanged();
				// 空结果
				no_message_txt.setText(mListData.size() == 0 ? R.string.load_empty : R.string.load_full);
				// The empty panel and its text switch together: the panel shows only when the
				// fetched list has no items.
				no_message_layout.setVisibility(mListData.size() == 0 ? View.VISIBLE : View.GONE);
			}
			else if (msg.what == -1)
				AppException.makeToast(aContext, (AppException) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity);
		// initView must run first because both branches of initData use mAdapter, mTabGroup and
		// select_weekDay, which it sets up.
		initView();
		initData();
	}

	public void initView()
	{

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// 空结果
		no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt = (TextView) findViewById(R.id.no_message_txt);
		// 选择按钮
		schedule_class_select_panel = (LinearLayout) findViewById(R.id.schedule_class_select_panel);
		schedule_class_select_panel.setVisibility(View.VISIBLE);
		mTabGroup = (RadioGroup) findViewById(R.id.classGroupTab);
		schedule_day_btn_monday = (Button) findViewById(R.id.schedule_day_btn_monday);
		schedule_day_btn_tuesday = (Button) findViewById(R.id.schedule_day_btn_tuesday);
		schedule_day_btn_webnesday = (Button) findViewById(R.id.schedule_day_btn_webnesday);
		schedule_day_btn_thursday = (Button) findViewById(R.id.schedule_day_btn_thursday);
		schedule_day_btn_friday = (Button) findViewById(R.id.schedule_day_btn_friday);
		schedule_day_btn_saturday = (Button) findViewById(R.id.schedule_day_btn_saturday);
		schedule_day_btn_sunday = (Button) findViewById(R.id.schedule_day_btn_sunday);
		schedule_day_btn_monday.setOnClickListener(this);
		schedule_day_btn_tuesday.setOnClickListener(this);
		schedule_day_btn_webnesday.setOnClickListener(this);
		schedule_day_btn_thursday.setOnClickListener(this);
		schedule_day_btn_friday.setOnClickListener(this);
		schedule_day_btn_saturday.setOnClickListener(this);
		schedule_day_btn_sunday.setOnClickListener(this);
		// currentDay is Calendar.DAY_OF_WEEK (Sunday is 1) for the buttons; the API counts Monday as 1.
		currentDay = today.get(Calendar.DAY_OF_WEEK);// 控制默认数据星期
		// Example: Sunday is 1, so (1+5)%7+1 = 7; Monday is 2, so 7%7+1 = 1; Saturday is 7, so
		// 12%7+1 = 6.
		select_weekDay = (currentDay + 5) % 7 + 1;// 参数也改
		initBtnStyle(currentDay);

		mListData = new ArrayList<ScheduleItem>();
		mAdapter = new ScheduleAdapter(aContext);
		mListview = (ListView) findViewById(R.id.schedule_listview);
		mListview.setAdapter(mAdapter);
	}

	public void initData()
	{
		// 是否是老师登录
		if (1 == userType)
			loadClassList();
		else
			getData(select_weekDay);
	}

	public void loadClassList()
	{
		// On success, one tab is built per class and the first is checked, and that check triggers
		// the first timetable fetch; an empty list or a failure only shows a toast.
		TeacherHelper.getClassList(aContext, userId, userType, new TeacherHelper.AjaxHttpRequestListener<ClassItem>()
		{
			@Override
			public void requestSuccess(List<ClassItem> list)
			{
				if (list.size() != 0)
				{
					classList.clear();
					classList.addAll(list);
					// Clears any tabs from an earlier load so that reloading does not duplicate
					// them.
					mTabGroup.removeAllViews();

					LayoutInflater inflater = LayoutInflater.from(aContext);
					for (final ClassItem item : classList)
					{
						// Inflated with attachToRoot false so the RadioGroup's layout params
						// apply, then added by hand below.
						RadioButton rb = (RadioButton) inflater.inflate(R.layout.class_group_tab, mTabGroup, false);
						rb.setText(item.getName());
						rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								if (isChecked)
								{
									// The selected class id is kept in a field; getData reuses the
									// day already chosen, so switching class keeps the current
									// weekday.
									select_classId = item.getId();
									getData(select_weekDay);
								}
							}
						});

						// A divider image follows each tab, so the group's children alternate
						// between tab and divider and child 0 is always the first class's tab.
						ImageView iv = new ImageView(ScheduleActivity.this);
						iv.setImageResource(R.drawable.schedule_classtab_line);
						mTabGroup.addView(rb);
						mTabGroup.addView(iv);
					}
					// 默认选中第一个班级
					((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
				}
				else
					UIUtil.showToast(aContext, "该老师没有班级");
			}

			@Override
			public void requestFailed(String errorMessage)
			{
				UIUtil.showToast(aContext, "班级列表加载失败");
			}
		});
	}

	// 获取数据
	public void getData(int weekDay)
	{
		// Guards against fetching before the class list is ready when userType is 1; other users
		// fetch with select_classId still at -1.
		if (classList.size() != 0 || 1 != userType)
		{
			select_weekDay = weekDay;
			mListData.clear();
			mAdapter.notifyDataSetChanged();
			// A new task is started on every call, and the task reads the selection fields when it
			// runs rather than when it is started.
			new ScheduleTask().execute();
		}
	}

	// 初始化按钮
	public void initBtnStyle(int day)
	{
		// Takes Calendar day constants, not the API's Monday-first numbers; an unknown value
		// leaves every button unstyled.
		switch (day)
		{
			case Calendar.SUNDAY:
				changeBtnStyle(schedule_day_btn_sunday);
				break;
			case Calendar.MONDAY:
				changeBtnStyle(schedule_day_btn_monday);
				break;
			case Calendar.TUESDAY:
				changeBtnStyle(schedule_day_btn_tuesday);
				break;
			case Calendar.WEDNESDAY:
				changeBtnStyle(schedule_day_btn_webnesday);
				break;
			case Calendar.THURSDAY:
				changeBtnStyle(schedule_day_btn_thursday);
				break;
			case Calendar.FRIDAY:
				changeBtnStyle(schedule_day_btn_friday);
				break;
			case Calendar.SATURDAY:
				changeBtnStyle(schedule_day_btn_saturday);
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("deprecation")
	public void changeBtnStyle(Button cur)
	{
		// Resets all seven buttons before highlighting one, so exactly one day appears selected.
		schedule_day_btn_monday.setBackgroundDrawable(null);
		schedule_day_btn_tuesday.setBackgroundDrawable(null);
		schedule_day_btn_webnesday.setBackgroundDrawable(null);
		schedule_day_btn_thursday.setBackgroundDrawable(null);
		schedule_day_btn_friday.setBackgroundDrawable(null);
		schedule_day_btn_saturday.setBackgroundDrawable(null);
		schedule_day_btn_sunday.setBackgroundDrawable(null);
		schedule_day_btn_monday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_tuesday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_webnesday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_thursday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_friday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_saturday.setTextColor(getResources().getColor(R.color.txt_black_color));
		schedule_day_btn_sunday.setTextColor(getResources().getColor(R.color.txt_black_color));
		Drawable current = getResources().getDrawable(R.drawable.schedule_menu_day_btn_bg_selected);
		cur.setBackgroundDrawable(current);
		cur.setTextColor(getResources().getColor(com.elvivik.school.demo.R.color.white));
	}

	public void onClick(View v)
	{
		// Each day button passes its Monday-first number (Monday 1 to Sunday 7) to getData; the
		// highlight moves even when getData skips the fetch.
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.schedule_day_btn_monday:
				getData(1);
				changeBtnStyle(schedule_day_btn_monday);
				break;
			case R.id.schedule_day_btn_tuesday:
				getData(2);
				changeBtnStyle(schedule_day_btn_tuesday);
				break;
			case R.id.schedule_day_btn_webnesday:
				getData(3);
				changeBtnStyle(schedule_day_btn_webnesday);
				break;
			case R.id.schedule_day_btn_thursday:
				getData(4);
				changeBtnStyle(schedule_day_btn_thursday);
				break;
			case R.id.schedule_day_btn_friday:
				getData(5);
				changeBtnStyle(schedule_day_btn_friday);
				break;
			case R.id.schedule_day_btn_saturday:
				getData(6);
				changeBtnStyle(schedule_day_btn_saturday);
				break;
			case R.id.schedule_day_btn_sunday:
				getData(7);
				changeBtnStyle(schedule_day_btn_sunday);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs one timetable request; the result travels back only through the handler message, not
	 * through onPostExecute.
	 */
	private class ScheduleTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			Message msg = handler.obtainMessage();
			try
			{
				// Uses the day, type and class id fields as they stand when the background thread
				// reaches this call.
				String responseBody = ScheduleApi.listRequest(aContext, select_weekDay, select_type, select_classId);
				response = HttpManager.jsonParse(responseBody, ScheduleListResponse.class);
				msg.what = 1;
				msg.obj = response;
			}
			catch (AppException e)
			{
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
				return null;
			}
			finally
			{
				// The finally block sends the message on both success and AppException, including
				// after the catch's early return.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
