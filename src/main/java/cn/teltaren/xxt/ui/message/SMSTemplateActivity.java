/*
 * Lets the user pick an SMS template and hands its content and id back to the calling activity as
 * an OK result. Templates and their group titles are read from local DAO tables keyed by user id
 * and user type. When either table is empty, or the refresh button clears them, a background task
 * fetches both from MessageApi and stores them, and a handler rebuilds the view on the UI thread.
 * Group titles become radio tabs that filter the main list, and typing in the search box swaps in
 * a second list filled by a keyword query. Each list keeps a parallel flag list, so a row must be
 * tapped twice to be chosen.
 */
package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.SMSTemplateAdapter;
import cn.teltaren.xxt.db.bean.SMSTemplate;
import cn.teltaren.xxt.db.bean.SMSTemplateTitle;
import cn.teltaren.xxt.db.dao.SMSTemplateDao;
import cn.teltaren.xxt.db.dao.SMSTemplateTitleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.SMSTemplateResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SMSTemplateActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backBtn;
	private ImageView refreshBtn;
	private RadioGroup mTabGroup;
	private ListView SMSTemplateListView;
	private LinearLayout showLayout;
	private SMSTemplateAdapter adapter;
	private View refreshLoadingLayout;

	/**
	 * Template rows for group 0, filled from the cache or after a fetch; the rows on screen come
	 * from the adapter, not from this list.
	 */
	private List<SMSTemplate> SMSTemplateList;
	/**
	 * Tab sources: a made-up first entry of type 0, then the stored titles. setTitle builds one
	 * radio button for each entry.
	 */
	private List<SMSTemplateTitle> mGroupData;
	/**
	 * One 0/1 mark for each adapter row, indexed by row position; after any tap at most one row
	 * holds 1.
	 */
	private List<Integer> flagList;
	/**
	 * Type of the checked tab, passed to the DAO as the group filter.
	 */
	private int mSelectGroupId;
	private EditText searchEdit;
	private ListView SMSTemplateSearchListView;
	private SMSTemplateAdapter searchAdapter;
	/**
	 * Same marking scheme as flagList, but for rows of the search adapter.
	 */
	private List<Integer> searchFlagList;
	private List<SMSTemplate> searchList;

	private AsyncTask templateAsyncTask;
	/**
	 * Last parsed server reply, written by the background task.
	 */
	private SMSTemplateResponse response;
	private SMSTemplateDao templateDao;
	private SMSTemplateTitleDao titleDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sms_template_activity);
		initView();
		loadData();
	}

	void initView() {
		templateDao = new SMSTemplateDao(aContext);
		titleDao = new SMSTemplateTitleDao(aContext);
		backBtn = (ImageView) findViewById(R.id.sms_template_list_btn_back);
		backBtn.setOnClickListener(this);
		refreshBtn = (ImageView) findViewById(R.id.sms_template_list_btn_refresh);
		refreshBtn.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.sms_template_edit);
		// Returning false lets the EditText still handle the touch itself, so focus and cursor
		// keep working.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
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
		searchEdit.addTextChangedListener(new searchResult());

		mTabGroup = (RadioGroup) findViewById(R.id.sms_template_GroupTab);
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
		showLayout = (LinearLayout) findViewById(R.id.sms_template_showLayout);
		// Kept hidden until setTitle has built the tabs and filled the list.
		showLayout.setVisibility(View.GONE);

		SMSTemplateListView = (ListView) findViewById(R.id.sms_template_ListView);
		SMSTemplateList = new ArrayList<SMSTemplate>();
		mGroupData = new ArrayList<SMSTemplateTitle>();
		flagList = new ArrayList<Integer>();
		// The adapter gets the same flagList instance that the click handler edits, so calling
		// notifyDataSetChanged redraws the marks.
		adapter = new SMSTemplateAdapter(aContext, flagList);
		SMSTemplateListView.setAdapter(adapter);

		SMSTemplateSearchListView = (ListView) findViewById(R.id.sms_template_search_ListView);
		searchList = new ArrayList<SMSTemplate>();
		searchFlagList = new ArrayList<Integer>();
		searchAdapter = new SMSTemplateAdapter(aContext, searchFlagList);
		SMSTemplateSearchListView.setAdapter(searchAdapter);

		initListView();
	}

	private void initListView() {
		// First tap marks an item, a second tap on the marked item returns it
		SMSTemplateListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Example: with no row marked, tapping row 2 finds no 1 and only marks row
						// 2. Tapping row 3 next clears row 2 and marks row 3. Tapping row 3 again
						// finds its 1 with i equal to the position, so it returns that template
						// and finishes.
						for (int i = 0; i < adapter.getCount(); i++) {
							if (flagList.get(i).equals(1)) {
								flagList.set(i, 0);
								if (i == arg2) {
									Bundle bundle = new Bundle();
									bundle.putString("smsTemplate", adapter.getItem(i).getContent());
									bundle.putInt("smsTemplateId", adapter.getItem(i).getId());
									Intent intent = new Intent();
									intent.putExtras(bundle);
									SMSTemplateActivity.this.setResult(
											Activity.RESULT_OK, intent);
									SMSTemplateActivity.this.finish();
								}
							}
						}
						flagList.set(arg2, 1);
						adapter.notifyDataSetChanged();

					}
				});
		
		// Search results follow the same two-tap rule, using searchFlagList and searchAdapter.
		SMSTemplateSearchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						for (int i = 0; i < searchAdapter.getCount(); i++) {
							if (searchFlagList.get(i).equals(1)) {
								searchFlagList.set(i, 0);
								if (i == arg2) {
									Bundle bundle = new Bundle();
									bundle.putString("smsTemplate", searchAdapter.getItem(i).getContent());
									bundle.putInt("smsTemplateId", searchAdapter.getItem(i).getId());
									Intent intent = new Intent();
									intent.putExtras(bundle);
									SMSTemplateActivity.this.setResult(
											Activity.RESULT_OK, intent);
									SMSTemplateActivity.this.finish();
								}
							}
						}
						searchFlagList.set(arg2, 1);
						searchAdapter.notifyDataSetChanged();

					}
				});
	}

	void loadData() {
		// The cache is used only when both the template and title tables hold rows for this user
		// and type; otherwise it falls back to the network.
		if (templateDao.queryCount(userId, userType) > 0
				&& titleDao.queryCount(userId, userType) > 0) {
			List<SMSTemplate> tmplist = templateDao.querySMSTemplateList(userId,
					userType, 0);
			if (tmplist != null && tmplist.size() > 0) {
				SMSTemplateList.clear();
				SMSTemplateList.addAll(tmplist);
			}
			List<SMSTemplateTitle> titlelist = titleDao
					.querySMSTemplateTitleList(userId, userType);
			if (titlelist != null && titlelist.size() > 0) {
				mGroupData.clear();
				// Made-up first tab with type 0, the same group id used for the initial full-list
				// query.
				SMSTemplateTitle temp = new SMSTemplateTitle();
				temp.setName("全部模板");
				temp.setType(0);
				mGroupData.add(temp);
				mGroupData.addAll(titlelist);
			}
			setTitle();

		} else {
			// The loading layout stays visible until the handler receives the fetch result.
			refreshLoadingLayout.setVisibility(View.VISIBLE);
			loadDateFromNet();
		}

	}

	private void loadDateFromNet() {
		// Created on the UI thread here, so handleMessage runs there and may touch views even
		// though the fetch runs in the background.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				refreshLoadingLayout.setVisibility(View.GONE);
				// A what of 1 means the reply was parsed and stored, so the lists are rebuilt by
				// reading back from the DAOs rather than from the response.
				if (msg.what == 1) {
					List<SMSTemplate> tmplist = templateDao
							.querySMSTemplateList(userId, userType, 0);
					if (tmplist != null && tmplist.size() > 0) {
						SMSTemplateList.clear();
						SMSTemplateList.addAll(tmplist);
						List<SMSTemplateTitle> titlelist = titleDao
								.querySMSTemplateTitleList(userId, userType);
						if (titlelist != null && titlelist.size() > 0) {
							mGroupData.clear();
							SMSTemplateTitle temp = new SMSTemplateTitle();
							temp.setName("全部模板");
							temp.setType(0);
							mGroupData.add(temp);
							mGroupData.addAll(titlelist);
							setTitle();
						} else {
							showLayout.setVisibility(View.GONE);
						}
					} else {
						showLayout.setVisibility(View.GONE);
					}

				} else if (msg.what == -1) {
					// On failure obj holds an AppException, which is shown as a toast.
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			};
		};
		templateAsyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... obj) {
				// The message is obtained before the try, so the finally block always has one to
				// send, whether the request succeeds or fails.
				Message msg = handler.obtainMessage();
				String responseBody = null;
				try {
					responseBody = MessageApi.getSMSTemplateRequest(aContext,
							"");

					response = HttpManager
							.jsonParse(responseBody, SMSTemplateResponse.class);
					// Success is marked before the inserts; if an insert throws, the catch blocks
					// overwrite what with -1.
					msg.what = 1;
					msg.obj = response.getResultMsg();

					// 插入短信模板库
					templateDao.insert(response.getItems(), userId, userType);

					// 插入短信模板标题库
					titleDao.insert(response.getTemplates(), userId, userType);

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e1) {
					e1.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.runException(e1);
				} finally {
					// Exactly one message is sent for each fetch, which is what hides the loading
					// layout again.
					handler.sendMessage(msg);
				}
				return null;
			}

		};
		templateAsyncTask.execute();
	}

	private void setTitle() {
		// Old tabs are removed first, so rebuilding after a refresh does not duplicate them.
		mTabGroup.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final SMSTemplateTitle temp : mGroupData) {
			RadioButton button = (RadioButton) inflater.inflate(
					R.layout.contact_group_tab, mTabGroup, false);
			if (userType == 1) {
				button.setBackgroundResource(R.drawable.contact_group_tab_bg_ls);
			} else {
				button.setBackgroundResource(R.drawable.contact_group_tab_bg_jz);
			}
			// Side padding of 30 is converted by DisplayUtil.getCurrentPx against the stored
			// screen width, which falls back to 720 when none is stored.
			int screenwidth = SharedPreferencesUtil.getInt(this, "sp_screenwidth", 720);
			button.setPadding(DisplayUtil.getCurrentPx(30, screenwidth), 0, DisplayUtil.getCurrentPx(
					30, screenwidth), 0);
			button.setText(temp.getName());
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecking also fires this listener, with isChecked false; only the newly
					// checked tab reloads the adapter.
					if (isChecked) {
						mSelectGroupId = temp.getType();
						adapter.clear();
						adapter.appendToList(templateDao.querySMSTemplateList(
								userId, userType, mSelectGroupId));
						adapter.notifyDataSetChanged();
						// Flags must be rebuilt after the adapter changes, because the click
						// handler indexes flagList by adapter position.
						refleshFlagList();
					}
				}
			});
			mTabGroup.addView(button);
		}
		// The first tab (type 0) is checked, and the list is loaded with group 0 so the screen
		// opens on that set.
		if (mTabGroup.getChildCount() > 0) {
			((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
			adapter.clear();
			adapter.appendToList(templateDao.querySMSTemplateList(userId,
					userType, 0));
			adapter.notifyDataSetChanged();
			refleshFlagList();
		}
		showLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets to one 0 for each current adapter row, so no row is marked and the sizes match.
	 */
	public void refleshFlagList() {
		flagList.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			flagList.add(0);
		}
	}

	public void refleshSearchFlagList() {
		searchFlagList.clear();
		for (int i = 0; i < searchAdapter.getCount(); i++) {
			searchFlagList.add(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_template_list_btn_back:
			finish();
			break;
		case R.id.sms_template_list_btn_refresh:
			// Clearing both tables first means loadDateFromNet replaces the stored rows instead of
			// adding to them.
			templateDao.deleteAll(userId, userType);
			titleDao.deleteAll(userId, userType);
			refreshLoadingLayout.setVisibility(View.VISIBLE);
			showLayout.setVisibility(View.GONE);
			loadDateFromNet();
			Animation turn = AnimationUtils.loadAnimation(aContext, R.anim.turn);
			v.startAnimation(turn);
			// Closes any open search keyboard while the reload runs.
			KeyboardUtility.closeKeyboard(aContext);
			break;
		}

	}

	class searchResult implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any non-empty text runs a fresh DAO keyword query and shows only the search list.
			String keyStr = searchEdit.getText().toString();
			if (!StringUtil.isEmpty(keyStr)) {
				SMSTemplateSearchListView.setVisibility(View.VISIBLE);
				showLayout.setVisibility(View.GONE);
				searchList.clear();
				searchAdapter.clear();
				List<SMSTemplate> resultList = templateDao
						.querySMSTemplateByKey(userId, userType, keyStr);
				// When nothing matches, the search adapter is left cleared and the search list
				// shows no rows.
				if (resultList != null && resultList.size() > 0) {
					searchList.addAll(resultList);
					searchAdapter.appendToList(searchList);
					refleshSearchFlagList();
				}
			} else {
				// Empty text hides the search list and shows the tabbed list again, unchanged.
				KeyboardUtility.closeKeyboard(aContext);
				SMSTemplateSearchListView.setVisibility(View.GONE);
				showLayout.setVisibility(View.VISIBLE);
			}
		}

	}

}
