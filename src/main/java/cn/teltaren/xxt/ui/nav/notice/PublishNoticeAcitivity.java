/*
 * Builds and sends a notice: a title, content, a start and end date, and one target class. On
 * creation the form's dates default to today and ten days later. TeacherHelper is then asked for
 * the class list, which fills the spinner; picking an item sets checkIndex. Sending checks the
 * input and shows a progress dialog. The request runs on a background task and reports through a
 * handler, which closes the screen with PUBLISH_SUCCESS once any response has been parsed.
 */
package cn.teltaren.xxt.ui.nav.notice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.NoticeApi;
import cn.teltaren.xxt.net.response.NoticeSendResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 发布通知
 */
public class PublishNoticeAcitivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = PublishNoticeAcitivity.class
			.getSimpleName();

	private ImageView back_btn;
	private Button send_btn;
	private EditText notice_title, notice_content;
	private TextView RangeText;
	/**
	 * date holds the most recently chosen date, initially ten days after today. curDate is when
	 * the form opened and is the lower bound for the start date.
	 */
	private Date date, curDate;
	private NoticeSendResponse noticeSendResponse;
	private AsyncTask publishNoticeAsyncTask;
	private TextView start_time, end_time;
	private FrameLayout check_time_btn_start, check_time_btn_end;
	/**
	 * Dates are kept as yyyy-MM-dd strings. Because that format is fixed-width, String.compareTo
	 * orders them by date, which sendNotice relies on.
	 */
	private String queryDate_start, queryDate_end;
	private ProgressDialog mSendingDialog;
	/**
	 * classlist and classStr are filled in the same order, so a spinner position is also an index
	 * into classlist.
	 */
	private List<ClassItem> classlist;
	/**
	 * A value of -1 means no class has been chosen, and sendNotice refuses to send.
	 */
	private int checkIndex;
	/**
	 * Must match the value NoticeListAcitivity checks in onActivityResult.
	 */
	private static final int PUBLISH_SUCCESS = 3;
	private Spinner spinner;
	private List<String> classStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_publish_notice_activity);
		initView();
		loadData();
	}

	public void initView() {
		back_btn = (ImageView) findViewById(R.id.notice_send_btn_back);
		back_btn.setOnClickListener(this);
		send_btn = (Button) findViewById(R.id.notice_send_btn_send);
		send_btn.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.notice_send_spinner);
		classlist = new ArrayList<ClassItem>();
		classStr = new ArrayList<String>();
		checkIndex = -1;
		notice_title = (EditText) findViewById(R.id.notice_send_title);
		notice_content = (EditText) findViewById(R.id.notice_send_edit_content);

		// Applies the pressed skin while a field is touched and clears it on release. Returning
		// false lets the EditText still handle the touch and take focus.
		notice_title.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});
		notice_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});

		check_time_btn_start = (FrameLayout) findViewById(R.id.notice_send_check_btn_start);
		check_time_btn_start.setOnClickListener(this);
		check_time_btn_end = (FrameLayout) findViewById(R.id.notice_send_check_btn_end);
		check_time_btn_end.setOnClickListener(this);
		start_time = (TextView) findViewById(R.id.notice_send_time_start);
		end_time = (TextView) findViewById(R.id.notice_send_time_end);
		// The start defaults to today and the end to ten days later. Calendar.add rolls across
		// month ends, so the 25th of a 31-day month gives the 4th of the next month.
		curDate = new Date(System.currentTimeMillis());
		String currentDateStr = DateUtil.dateToString(curDate, "yyyy-MM-dd");
		Date datenew = new Date();
		Calendar maxTimeCalendar = new GregorianCalendar();
		maxTimeCalendar.setTime(curDate);
		maxTimeCalendar.add(Calendar.DATE, 10);
		Date date = maxTimeCalendar.getTime();
		this.date = maxTimeCalendar.getTime();
		queryDate_start = currentDateStr;
		queryDate_end = DateUtil.dateToString(date, "yyyy-MM-dd");
		start_time.setText(queryDate_start);
		end_time.setText(queryDate_end);
	}

	void loadData() {
		// On failure only a toast is shown. The spinner then stays empty and checkIndex stays -1,
		// so sending is refused.
		TeacherHelper.getClassList(aContext, userId, userType,
				new TeacherHelper.AjaxHttpRequestListener<ClassItem>() {

					@Override
					public void requestSuccess(List<ClassItem> result) {
						classlist.addAll(result);
						for(ClassItem item:classlist){
							classStr.add(item.getName());
						}
						// Called after both lists are filled, so the adapter sees every name.
						setSpinner();
					}

					@Override
					public void requestFailed(String content) {
						UIUtil.showToast(aContext, "班级列表加载失败，请稍后再试");
					}
				});
	}
	
void setSpinner(){
	// The same item layout is used for the closed spinner and for its drop-down rows.
	ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.public_spinner_item,classStr);
	adapter.setDropDownViewResource(R.layout.public_spinner_item);
	spinner.setAdapter(adapter);
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int index,
				long id) {
			// The position maps straight to classlist, because classStr was built from it in
			// order.
			checkIndex=index;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	});
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_send_btn_back:
			finish();
			break;
		case R.id.notice_send_btn_send:
			sendNotice();
			break;
		case R.id.notice_send_check_btn_start:
			selectDate(1);
			break;
		case R.id.notice_send_check_btn_end:
			selectDate(2);
			break;
		default:
			break;
		}

	}

	private void sendNotice() {
		// Trimmed, so a title or content of only spaces counts as empty.
		final String title_str = notice_title.getText().toString().trim();
		final String content_str = notice_content.getText().toString().trim();
		if (!StringUtil.isEmpty(title_str) && !StringUtil.isEmpty(content_str)) {
			// Both strings are yyyy-MM-dd, so a positive compareTo means the start date is after
			// the end date.
			if (queryDate_start.compareTo(queryDate_end) > 0) {
				UIUtil.showToast(this, "起始时间不得在结束时间之后");
			} else if (queryDate_start.compareTo(DateUtil.dateToString(curDate,
					"yyyy-MM-dd")) < 0) {
				UIUtil.showToast(this, "起始时间不得早于今天");
			} 
			else if(checkIndex==-1){
				UIUtil.showToast(this, "请选择班级");
			}
			else {
				mSendingDialog = ProgressDialog.show(
						PublishNoticeAcitivity.this, null, "通知公告发送中", true,
						false);
				// The back key can dismiss the dialog, but touches outside it cannot.
				mSendingDialog.setCancelable(true);
				mSendingDialog.setCanceledOnTouchOutside(false);
				// Created on the main thread for each send, so handleMessage runs where the dialog
				// and toasts can be touched.
				final Handler handler = new Handler() {

					public void handleMessage(Message msg) {
						mSendingDialog.cancel();
						if (msg.what == 1) {
							// A server failure message is shown as a long toast, but the screen
							// still returns PUBLISH_SUCCESS and closes. Only an AppException keeps
							// the form open.
							if (noticeSendResponse.getResultState() == ResultState.SUCCESS) {
								UIUtil.showToast(aContext, "发送成功");
							} else {
								String msgInfo = noticeSendResponse
										.getResultMsg();
								Toast.makeText(aContext, msgInfo,
										Toast.LENGTH_LONG).show();
							}
							setResult(PUBLISH_SUCCESS);
							finish();

						} else if (msg.what == -1) {
							AppException.makeToast(aContext,
									(AppException) msg.obj);
						}

					}
				};

				publishNoticeAsyncTask = new AsyncTask() {

					@Override
					protected Object doInBackground(Object... params) {
						Message msg = handler.obtainMessage();
						try {
							// checkIndex was checked before the task started, so it is a valid
							// index here.
							int classId = classlist.get(checkIndex).getId();
							String responseBody = NoticeApi.noticeRequest(
									aContext, queryDate_start, queryDate_end,
									classId, title_str, content_str);
							// Stored in a field before the message is sent, so the handler reads
							// this parsed response.
							noticeSendResponse = HttpManager.jsonParse(
									responseBody, NoticeSendResponse.class);
							msg.what = 1;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
						return null;
					}
				};
				publishNoticeAsyncTask.execute();
			}
		} else {
			UIUtil.showToast(aContext, "必须填写标题和内容");
		}
	}

	private void checkClassBox(){
		// Names are copied in classlist order, so the dialog's which is also a classlist index.
		String[] items = new String[classlist.size()];
		int index=0;
		for(ClassItem item:classlist){
			items[index++]=item.getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(com.elvivik.school.demo.R.drawable.ic_launcher);
		builder.setTitle("请选项想公开的范围");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkIndex=which;
				RangeText.setText(classlist.get(which).getName());
			}
		});
		builder.create().show();
	}

	public void selectDate(final int index) {
		// Opens on today for the start, or on today plus ten days for the end. This matches the
		// defaults in initView, not any date already picked.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		if (index == 2) {
			calendar.add(Calendar.DATE, 10);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		DatePickerDialog.OnDateSetListener setting = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				date = new Date();
				// start from the 1st so changing year/month cannot roll over into the next month
				date.setDate(1);
				// Date counts years from 1900. monthOfYear is already 0-based, as Date expects.
				date.setYear(year - 1900);
				date.setMonth(monthOfYear);
				date.setDate(dayOfMonth);
				// The picked date is not checked here; sendNotice checks the range when the user
				// sends.
				String queryDate = DateUtil.dateToString(date, "yyyy-MM-dd");
				if (index == 1) {
					start_time.setText(queryDate);
					queryDate_start=queryDate;
				} else if (index == 2) {
					end_time.setText(queryDate);
					queryDate_end=queryDate;
				}
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, setting,
				year, month, day);
		datePickerDialog.show();

	}

}
