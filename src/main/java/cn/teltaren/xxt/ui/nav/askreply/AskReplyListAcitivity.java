/*
 * Shows a paged, filterable list of questions and answers. Pages are fetched from the server on a
 * background task, and when a request fails the same page is read from local storage instead. Both
 * AsyncTask subclasses post their result or exception as a Message to the single handler, which
 * fills the adapter, caches fetched items through the DAO and shows or hides the empty and loading
 * views. The subject, grade and status popups, the "my questions" bar and the user-type setup all
 * end in loadData(). loadData() resets paging and starts a list task, which reads the shared
 * filter and paging fields when it runs, so those fields must be set before execute().
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.AskReplyListAdapter;
import cn.teltaren.xxt.adapter.PopupGradeAdapter;
import cn.teltaren.xxt.adapter.PopupStatusAdapter;
import cn.teltaren.xxt.adapter.PopupSubjectAdapter;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.bean.AskReplyStatus;
import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.db.dao.AskReplyDao;
import cn.teltaren.xxt.db.dao.GradeDao;
import cn.teltaren.xxt.db.dao.SubjectDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.AskReplyApi;
import cn.teltaren.xxt.net.response.AskReplyIsBindingGradeIdResponse;
import cn.teltaren.xxt.net.response.AskReplyListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AskReplyListAcitivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AskReplyListAcitivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult answers by reloading the list from page one; results with
	 * any other code are ignored.
	 */
	private static final int callBackCode = 10083;
	/**
	 * Set true when a list task begins its background work and cleared by the handler after any
	 * message. onClick checks it so the add button does not start the grade-binding check while a
	 * list load is in flight. Being static, it is shared by every instance of this activity.
	 */
	private static boolean isRuning = false;

	private LinearLayout ask_reply_list_my_top_bar;
	// 顶部按钮
	private LinearLayout ask_reply_list_select_bar;
	private LinearLayout ask_reply_list_btn_subject, ask_reply_list_btn_grade, ask_reply_list_btn_status;
	private TextView ask_reply_list_btn_subject_text, ask_reply_list_btn_grade_text, ask_reply_list_btn_status_text;

	private PullToRefreshListView mPullList;
	private View refresh_loading_layout;
	private RelativeLayout no_message_layout;
	private TextView no_message_txt;
	private ListView mListView;
	// 数据list
	private List<AskReplyListItem> mListData;
	// 返回数据
	private AskReplyListResponse response;
	private AskReplyIsBindingGradeIdResponse askReplyIsBindingGradeIdResponse;
	// 页面适配器
	private AskReplyListAdapter mAdapter;
	private PopupSubjectAdapter popupSubjectAdapter;
	private PopupGradeAdapter popupGradeAdapter;
	private PopupStatusAdapter popupStatusAdapter;
	private ImageView btn_back;
	private TextView ask_reply_list_title;
	// UI
	private ImageView ask_reply_list_user_image, ask_reply_list_btn_show;// 头像

	private PopupWindow subjectPopupWindow;
	private PopupWindow gradePopupWindow;
	private PopupWindow statusPopupWindow;

	private Button ask_reply_list_btn_add;

	private DisplayImageOptions options;

	private AskReplyDao dao;
	private SubjectDao subjectDao;
	private GradeDao gradeDao;
	private List<Subject> m_list_subject;
	private List<Grade> m_list_grade;
	private List<AskReplyStatus> m_list_status;

	// 参数
	/**
	 * 1:下拉刷新,0:上拉加载更多
	 */
	private Integer isPull = 1;
	/**
	 * 页码
	 */
	private Integer page = 1;
	/**
	 * 每页显示的数据
	 */
	private Integer pageSize = 10;
	/**
	 * 是否还有下一页
	 */
	private boolean hasPage = true;
	/**
	 * 科目
	 */
	private Integer currSubjectId = 0;
	/**
	 * 状态
	 */
	private Integer currStatus = AskReplyApi.status_all;
	/**
	 * 提问者
	 */
	private Integer currQuestioner = 1;
	/**
	 * 年级ID
	 */
	private Integer currGradeId = 0;
	/**
	 * 处理请求结果
	 * 
	 */
	final Handler handler = new Handler() {
		// Runs on the thread that created the activity and reads msg.what. 10081 and -10081 come
		// from the list task, and 10086 and -10086 from the binding task. Every branch falls
		// through to the empty-state update and the isRuning reset at the end.
		@Override
		public void handleMessage(Message msg) {
			// 刷新完毕
			mPullList.onRefreshComplete();
			if (msg.what == 10081) {
				AskReplyListResponse mResponse = (AskReplyListResponse) msg.obj;
				List<AskReplyListItem> items = mResponse.getItems();
				// 对返回结果进行判断
				if (items == null || items.size() == 0) {
					// An empty page turns off paging, so the next pull-up re-requests the same
					// page number instead of advancing. The empty list still reaches the adapter
					// below, so a pull-down that returns nothing clears the list.
					hasPage = false;
				} else {
					// Fetched rows are stored per user so that the failure branch can show them
					// later.
					dao.insert(items, userId, userType);
				}
				// A pull-down (1) replaces the adapter contents, while a pull-up (0) appends after
				// the existing rows.
				if (isPull == 1) {
					mAdapter.clear();
					mAdapter.appendToTopList(items);
				} else if (isPull == 0) {
					mAdapter.appendToList(items);
				}
				// 更新页面
				mAdapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			} else if (msg.what == -10081) {
				AppException.makeToast(aContext, (AppException) msg.obj);
				// 请求失败，显示本地数据
				List<AskReplyListItem> items_form_db = dao.queryByPage(page, pageSize, userId, userType);
				if (isPull == 1) {
					mAdapter.clear();
					mAdapter.appendToTopList(items_form_db);
				} else if (isPull == 0) {
					mAdapter.appendToList(items_form_db);
				}
				mAdapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			} else if (msg.what == 10086) {
				AskReplyIsBindingGradeIdResponse mAskReplyIsBindingGradeIdResponse = (AskReplyIsBindingGradeIdResponse) msg.obj;
				// 未绑定年级时先选择年级
				if (mAskReplyIsBindingGradeIdResponse.getGradeId().equals(Integer.valueOf(0))) {
					IntentUtil.startActivity(aContext, ChooseGradeActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("PARAM_GRADE_ID", mAskReplyIsBindingGradeIdResponse.getGradeId());
					IntentUtil.startActivity(aContext, ChooseSubjectActivity.class, bundle);
				}
			} else if (msg.what == -10086) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
			// Recomputed after every message, including the binding ones, from whatever the
			// adapter holds at that point.
			no_message_txt.setText(mAdapter.getList().size() == 0 ? R.string.load_empty : R.string.load_full);
			no_message_layout.setVisibility(mAdapter.getList().size() == 0 ? View.VISIBLE : View.GONE);
			// Cleared only after the results are applied, which lets a new binding check start
			// from onClick.
			isRuning = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_reply_list_activity);
		dao = new AskReplyDao(aContext);
		subjectDao = new SubjectDao(aContext);
		gradeDao = new GradeDao(aContext);
		// DAOs must exist before initData() queries them. setUpForUserType() runs last because it
		// triggers the first load, which needs both the views and the filter lists.
		initView();
		initData();
		setUpForUserType();
	}

	public void initData() {
		// A synthetic entry with id 0 is prepended to each list, matching the default filter id of
		// 0. Choosing position 0 in a popup therefore resets that filter to everything. The DAO
		// must return a modifiable list because of the insert at index 0.
		m_list_subject = subjectDao.querySubjectList(userId, userType);
		Subject all_subject = new Subject();
		all_subject.setId(0);
		all_subject.setName("所有科目");
		m_list_subject.add(0, all_subject);
		m_list_grade = gradeDao.queryGradeList(userId, userType);
		Grade all_grade = new Grade();
		all_grade.setId(0);
		all_grade.setName("所有年级");
		m_list_grade.add(0, all_grade);
		m_list_status = TESTDATA.m_list_status;
	}

	public void initView() {

		options = ImageUtil.getAvatarDisplayImageOptions();
		popupSubjectAdapter = new PopupSubjectAdapter(aContext);
		popupGradeAdapter = new PopupGradeAdapter(aContext);
		popupStatusAdapter = new PopupStatusAdapter(aContext);
		// title
		ask_reply_list_title = (TextView) findViewById(R.id.ask_reply_list_title);
		ask_reply_list_user_image = (ImageView) findViewById(R.id.ask_reply_list_user_image);
		ask_reply_list_btn_subject = (LinearLayout) findViewById(R.id.ask_reply_list_btn_subject);
		ask_reply_list_btn_subject_text = (TextView) findViewById(R.id.ask_reply_list_btn_subject_text);
		ask_reply_list_btn_subject.setOnClickListener(this);
		ask_reply_list_btn_grade = (LinearLayout) findViewById(R.id.ask_reply_list_btn_grade);
		ask_reply_list_btn_grade_text = (TextView) findViewById(R.id.ask_reply_list_btn_grade_text);
		ask_reply_list_btn_grade.setOnClickListener(this);
		ask_reply_list_btn_status = (LinearLayout) findViewById(R.id.ask_reply_list_btn_status);
		ask_reply_list_btn_status_text = (TextView) findViewById(R.id.ask_reply_list_btn_status_text);
		ask_reply_list_btn_status.setOnClickListener(this);
		ask_reply_list_btn_add = (Button) findViewById(R.id.ask_reply_list_btn_add);
		ask_reply_list_btn_add.setOnClickListener(this);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// 顶部按钮栏
		ask_reply_list_select_bar = (LinearLayout) findViewById(R.id.ask_reply_list_select_bar);
		ask_reply_list_my_top_bar = (LinearLayout) findViewById(R.id.ask_reply_list_my_top_bar);

		ask_reply_list_my_top_bar.setOnClickListener(this);
		refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt = (TextView) findViewById(R.id.no_message_txt);

		mListData = new ArrayList<AskReplyListItem>();
		mPullList = (PullToRefreshListView) findViewById(R.id.ask_reply_list);
		mListView = mPullList.getRefreshableView();
		mAdapter = new AskReplyListAdapter(aContext, userId, userType);
		mListView.setAdapter(mAdapter);

		// A colour of 0 is fully transparent, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// 减去下拉刷新的头部
				bundle.putParcelable("PARAM_QUESTION", (Parcelable) mAdapter.getItem(position - 1));
				IntentUtil.startActivity(aContext, AskReplyDetailAcitivity.class, bundle);
			}
		});
		// 下拉刷新、上拉加载更多
		mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from page 1 and re-enables paging that an earlier
				// empty page had switched off.
				isPull = 1;
				page = 1;
				hasPage = true;
				new GetAskReplyListTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPull = 0;
				// The page number advances only while more pages are expected. Once a page comes
				// back empty, for example at page 4, later pull-ups keep requesting page 4.
				if (hasPage) {
					page++;
				}
				new GetAskReplyListTask().execute();
			}
		});

		// The avatar is loaded only when the role has a non-empty thumbnail URL; otherwise the
		// layout's default image stays.
		String imgUrl = currentRole.getAvatarThumb();
		if (StringUtil.isEmpty(imgUrl) == false) {
			imageLoader.displayImage(imgUrl, ask_reply_list_user_image, options);
		}
	}

	/**
	 * This performs the same reset as a pull-down. Filter changes, user-type setup and returning
	 * results all use it, so every reload starts at page 1 and replaces the list.
	 */
	private void loadData() {
		isPull = 1;
		page = 1;
		hasPage = true;
		new GetAskReplyListTask().execute();
	}

	private void changeStatus(int position) {

		// The label shows the status's value, while the request filter uses its key. Clearing the
		// adapter first removes stale rows while the new task is still running.
		ask_reply_list_btn_status_text.setText(m_list_status.get(position).getValue());
		currStatus = m_list_status.get(position).getKey();
		// 清空
		mAdapter.clear();
		// 刷新列表
		loadData();
	}

	private void showStatusPopupWindow(View parentView) {
		// The popup is built once and reused. Its adapter is filled only at creation, so later
		// changes to m_list_status do not appear in it.
		if (statusPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.public_group_popup_window_listview, null);
			ListView actionGroupList = (ListView) view.findViewById(R.id.actionGroupList);
			popupStatusAdapter.appendToList(m_list_status);
			actionGroupList.setAdapter(popupStatusAdapter);
			popupStatusAdapter.notifyDataSetChanged();

			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					if (statusPopupWindow != null) {
						statusPopupWindow.dismiss();
					}
					changeStatus(position);
				}
			});
			// The popup takes the anchor button's width as measured on first use.
			statusPopupWindow = new PopupWindow(view, parentView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			statusPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			statusPopupWindow.setFocusable(true);
			statusPopupWindow.setOutsideTouchable(true);
			// The non-null background, together with outside-touchable, lets a tap outside the
			// popup dismiss it.
			statusPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		// This right-aligns the popup under the anchor. Because the popup was created with the
		// anchor's width, the offset is normally 0; for example, an anchor of 200 px and a popup
		// of 200 px give 0.
		int xPos = parentView.getWidth() - statusPopupWindow.getWidth();
		statusPopupWindow.showAsDropDown(parentView, xPos, 0);
	}

	private void changeGrade(int position) {
		// The grade name becomes the button label, and its id becomes the request filter, where 0
		// means all grades.
		ask_reply_list_btn_grade_text.setText(m_list_grade.get(position).getName());
		currGradeId = m_list_grade.get(position).getId();
		// 清空
		mAdapter.clear();
		// 刷新列表
		loadData();
	}

	private void showGradePopupWindow(View parentView) {
		// Like the status popup this is built once, but it uses a grid and spans the whole filter
		// bar rather than the tapped button.
		if (gradePopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.public_group_popup_window_gridview, null);
			GridView actionGroupList = (GridView) view.findViewById(R.id.actionGroupList);
			popupGradeAdapter.appendToList(m_list_grade);
			actionGroupList.setAdapter(popupGradeAdapter);
			popupGradeAdapter.notifyDataSetChanged();

			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					if (gradePopupWindow != null) {
						gradePopupWindow.dismiss();
					}
					changeGrade(position);
				}
			});
			gradePopupWindow = new PopupWindow(view, ask_reply_list_select_bar.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			gradePopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			gradePopupWindow.setFocusable(true);
			gradePopupWindow.setOutsideTouchable(true);
			gradePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// The popup drops down from the left edge of the filter bar with no offset.
		gradePopupWindow.showAsDropDown(ask_reply_list_select_bar, 0, 0);
	}

	private void changeSubject(int position) {
		// The subject name becomes the button label, and its id becomes the request filter, where
		// 0 means all subjects.
		ask_reply_list_btn_subject_text.setText(m_list_subject.get(position).getName());
		currSubjectId = m_list_subject.get(position).getId();
		// 清空
		mAdapter.clear();
		// 刷新列表
		loadData();
	}

	private void showSubjectPopupWindow(View parentView) {
		// Built once with a grid sized to the filter bar. The subject list it shows is fixed at
		// first creation.
		if (subjectPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.public_group_popup_window_gridview, null);
			GridView actionGroupList = (GridView) view.findViewById(R.id.actionGroupList);
			popupSubjectAdapter.appendToList(m_list_subject);
			actionGroupList.setAdapter(popupSubjectAdapter);
			popupSubjectAdapter.notifyDataSetChanged();

			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					if (subjectPopupWindow != null) {
						subjectPopupWindow.dismiss();
					}
					changeSubject(position);
				}
			});
			subjectPopupWindow = new PopupWindow(view, ask_reply_list_select_bar.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			subjectPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			subjectPopupWindow.setFocusable(true);
			subjectPopupWindow.setOutsideTouchable(true);
			subjectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		subjectPopupWindow.showAsDropDown(ask_reply_list_select_bar, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities are logged and leave the list untouched.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
			return;
		}
		switch (requestCode) {
		case callBackCode:
			loadData();
			break;
		}
	}

	/**
	 * 定义按钮点击触发事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ask_reply_list_btn_add:
			// Any audio the list adapter is playing stops before the flow that opens the grade or
			// subject chooser begins.
			mAdapter.stopPlayAudio();
			// The binding check is skipped while a list task is running, so a tap during loading
			// does nothing.
			if (isRuning == false) {
				new GetAskReplyIsBindingGradeIdTask().execute();
			}
			break;
		case R.id.ask_reply_list_my_top_bar:
			// Switches to the current user's own questions. setUpForUserType() hides the filter bars and
			// reloads.
			currQuestioner = 0;
			// This switches to the current user's own questions. For user types 2 and 3 this hides
			// the bars with an animation and reloads; for other user types nothing changes.
			setUpForUserType();
			break;

		case R.id.ask_reply_list_btn_subject:
			showSubjectPopupWindow(ask_reply_list_btn_subject);
			break;

		case R.id.ask_reply_list_btn_grade:
			showGradePopupWindow(ask_reply_list_btn_grade);
			break;
		case R.id.ask_reply_list_btn_status:
			showStatusPopupWindow(ask_reply_list_btn_status);
			break;
		}
	}

	/**
	 * 创建线程获取数据,PARAM,RESULT
	 * 
	 */
	private class GetAskReplyListTask extends AsyncTask<Object, Integer, Object> {
		/**
		 * The filter and paging fields are read on the background thread at the time this runs,
		 * not when the task was created. The finally block posts the message on both success and
		 * AppException.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			isRuning = true;
			Message msg = handler.obtainMessage();
			try {
				String responseBody = AskReplyApi.problemListRequest(aContext, currSubjectId, currStatus, currQuestioner,
						currGradeId, isPull, page, pageSize);
				// The parsed response is also kept in the activity field; the handler itself uses
				// the copy in msg.obj.
				response = HttpManager.jsonParse(responseBody, AskReplyListResponse.class);
				msg.what = 10081;
				msg.obj = response;
			} catch (AppException e) {
				e.printStackTrace();
				// 请求失败
				msg.what = -10081;
				msg.obj = e;
			} finally {
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * 创建线程获取绑定信息,PARAM,RESULT
	 * 
	 */
	private class GetAskReplyIsBindingGradeIdTask extends AsyncTask<Object, Integer, Object> {
		/**
		 * Unlike the list task this one does not set isRuning, although the handler clears the
		 * flag when its message arrives.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			Message msg = handler.obtainMessage();
			try {
				String responseBody = AskReplyApi.isBindingGradeId(aContext);
				askReplyIsBindingGradeIdResponse = HttpManager.jsonParse(
						responseBody, AskReplyIsBindingGradeIdResponse.class);
				msg.what = 10086;
				msg.obj = askReplyIsBindingGradeIdResponse;
			} catch (AppException e) {
				e.printStackTrace();
				// 请求失败
				msg.what = -10086;
				msg.obj = e;
			} finally {
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * Back handler for the all-questions view, which closes the activity.
	 */
	private View.OnClickListener mode_question_other_btn_back_listener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}};
	/**
	 * Back handler for the my-questions view, which returns to all questions rather than leaving
	 * the screen.
	 */
	private View.OnClickListener mode_question_my_btn_back_listener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			currQuestioner = 1;
			setUpForUserType();
		}};
	/**
	 * User type 1 never gets the add button or the my-questions bar, and always lists all
	 * questions with the filters reset. Types 2 and 3 switch between mine (0) and all (1), with
	 * slide animations and the filters reset in both modes. Any other type starts no load at all.
	 */
	private void setUpForUserType(){
		switch (currentRole.getUserType()) {
		case 1:
			ask_reply_list_btn_add.setVisibility(View.GONE);
			ask_reply_list_my_top_bar.setVisibility(View.GONE);
			btn_back.setOnClickListener(mode_question_other_btn_back_listener);
			currSubjectId = 0;
			currStatus=AskReplyApi.status_all;
			currQuestioner = 1;
			currGradeId = 0;
			loadData();
			break;
		case 2:
		case 3:
			// 执行动画
			switch (currQuestioner) {
			case 0:
				ask_reply_list_title.setText(R.string.ask_reply_my_list_title);
				btn_back.setOnClickListener(mode_question_my_btn_back_listener);
				// Each animation is attached before the visibility change so that the change plays
				// it.
				ask_reply_list_my_top_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				ask_reply_list_select_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				mPullList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				ask_reply_list_my_top_bar.setVisibility(View.GONE);
				ask_reply_list_select_bar.setVisibility(View.GONE);
				// The filters are reset because the filter bar is hidden in this mode and can no
				// longer change them.
				currSubjectId = 0;
				currStatus=AskReplyApi.status_all;
				currGradeId = 0;
				loadData();
				break;
			case 1:
				ask_reply_list_title.setText(R.string.ask_reply_list_title);
				btn_back.setOnClickListener(mode_question_other_btn_back_listener);
				ask_reply_list_my_top_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				ask_reply_list_select_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				mPullList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				ask_reply_list_my_top_bar.setVisibility(View.VISIBLE);
				ask_reply_list_select_bar.setVisibility(View.VISIBLE);
				currSubjectId = 0;
				currStatus=AskReplyApi.status_all;
				currGradeId = 0;
				loadData();
				break;
			}
			break;
		default:
			break;
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Playback is stopped before the activity goes away so that audio started from the list
		// does not keep running.
		mAdapter.stopPlayAudio();
		super.onDestroy();
	}
}
