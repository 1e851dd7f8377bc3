/*
 * Lets the user pick message receivers from contact groups, using three stacked list views: the
 * groups, the contacts of one opened group, and a search result that spans all groups. RefreshList
 * fills mGroupSelecterList once from the databases. Every adapter reads straight from that list
 * and from mSelecter, so a selection change only needs notifyDataSetChanged on the visible
 * adapters. Each change is followed by refreshCount and btnAllClickTextChange, which keep
 * chooseCount, isAllSelected and the button labels in step. onBackPressed steps back one level at
 * a time; at the group level it hands the selecter list to the caller through AppContext.appBundle
 * along with the result code.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.ContactsGroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人
 */
public class ChooseReceiverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String GROUP_SELECTER_IMPLEMENT = "GROUP_SELECTER_IMPLEMENT";

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run on the
	 * main looper after the current message, here after onCreate returns.
	 */
	private Handler mHandler = new Handler();
	private ImageView btn_back;
	private TextView group_choice_btn_ok;
	private GroupListAdapter mGroupListAdapter;
	private ContactListAdapter mContactListAdapter;
	private SearchListAdapter mSearchListAdapter;
	/**
	 * Set when a group row is tapped and cleared when backing out of its contact list; the
	 * handlers treat a non-null value as being at the contact level.
	 */
	private ContactSelecter mSelecter; // 当前选择的联系人组
	private List<ContactSelecter> mGroupSelecterList;
	/**
	 * Written only by refreshCount; the OK button and onBackPressed read it to decide whether
	 * anything has been chosen.
	 */
	private int chooseCount; // 已经选择的联系人总数
	/**
	 * Recomputed by btnAllClickTextChange for the level on screen, then read by the select-all
	 * button to choose between clearing and selecting.
	 */
	private boolean isAllSelected = false; // 当前是否已全选

	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_receiver_activity);

		initData();

		// The list must exist before the adapters or RefreshList touch it, since all of them read
		// this same instance.
		mGroupSelecterList = new ArrayList<ContactSelecter>();
		mGroupListAdapter = new GroupListAdapter();
		mSearchListAdapter = new SearchListAdapter();

		// Loading is deferred through mHandler, so the lists start empty and are filled by
		// RefreshList once onCreate has finished.
		mHandler.post(new RefreshList());

		((ListView) findViewById(R.id.group_choice_group_list)).setAdapter(mGroupListAdapter);
		((ListView) findViewById(R.id.group_choice_group_list)).setOnItemClickListener(this);

		((ListView) findViewById(R.id.group_choice_search_list)).setAdapter(mSearchListAdapter);
		((ListView) findViewById(R.id.group_choice_search_list)).setOnItemClickListener(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		group_choice_btn_ok = (TextView) findViewById(R.id.group_choice_btn_ok);
		group_choice_btn_ok.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.group_choice_edit_person);
		etSearch.addTextChangedListener(searchWatcher);
		// Only swaps the skin on press and release; returning false leaves the EditText its normal
		// touch, focus and cursor handling.
		etSearch.setOnTouchListener(new View.OnTouchListener() {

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

		// Runs before RefreshList, so the first count shown is taken over a still-empty list and
		// reads 0; every later selection change calls it again.
		refreshCount();
	}

	/**
	 * Returns early unless the launching intent is ACTION_SEND with a MIME type set, and only then
	 * reads EXTRA_TEXT and the type.
	 */
	private void initData() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (action == null || type == null || !Intent.ACTION_SEND.equals(action) || type == null) {
			return;
		}

		String shareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (shareText != null) {

		} else if (type.startsWith("image/")) {

		}

	}

	/**
	 * Loads every group of the current user together with its contacts, drops contacts whose
	 * contact type is 4, and keeps only groups of type 2, wrapping each in a ContactSelecter. A
	 * group whose contacts were all dropped is still kept and later shows as an empty row. Because
	 * it runs on the main looper, it can notify the adapter directly.
	 */
	private class RefreshList implements Runnable {
		@Override
		public void run() {
			ContactsGroupDao gDao = new ContactsGroupDao(aContext);
			List<ContactGroup> groupList = gDao.queryAllGroup(userId, userType);
			ContactsDao cDao = new ContactsDao(aContext);
			for (ContactGroup g : groupList) {
				List<Contact> contacts = cDao.queryByGroupId(g.getGroupId(), userId, userType);
				List<Contact> newContacts = new ArrayList<Contact>();
				for (Contact c : contacts) {
					if (c.getContactType() != 4) {
						newContacts.add(c);
					}
				}
				if (g.getGroupType()==2) {
					ContactSelecter selecter = new ContactSelecter(g, newContacts);
					mGroupSelecterList.add(selecter);
				}

			}
			mGroupListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.group_choice_btn_ok:
			// At the contact level OK only steps back to the group list; at the group level it
			// refuses to close while nothing is chosen and shows a toast instead.
			if (mSelecter != null) {
				onBackPressed();
			} else {
				if (chooseCount <= 0) {
					UIUtil.showToast(aContext, "请选择接收人");
					return;
				}
				onBackPressed();
			}
			break;

		// Select-all acts on whatever level is on screen: the search results, the opened group, or
		// all groups. Selecting asks for confirmation first, while clearing does not.
		case R.id.group_choice_btn_all:
			if (findViewById(R.id.group_choice_search_list).isShown()) {
				if (isAllSelected) {
					// Each getSelecter and getItem call rescans every group, so for n results this
					// loop does about n times n matches; each result is removed from the group
					// selecter that owns it.
					int count = mSearchListAdapter.getCount();
					for (int i = 0; i < count; i++) {
						mSearchListAdapter.getSelecter(i).removeSelectedItem(mSearchListAdapter.getItem(i));
					}
					mSearchListAdapter.notifyDataSetChanged();
					mGroupListAdapter.notifyDataSetChanged();
					if (mSelecter != null) {
						mContactListAdapter.notifyDataSetChanged();
					}

				} else {
					// show() returns at once, so the shared refresh at the end of this case runs
					// before the user answers; the positive button repeats that refresh after
					// selecting.
					new AlertDialog.Builder(aContext).setMessage(R.string.group_choice_if_select_all)
							.setNegativeButton(R.string.action_cancle, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int count = mSearchListAdapter.getCount();
									for (int i = 0; i < count; i++) {
										mSearchListAdapter.getSelecter(i).selectedItem(mSearchListAdapter.getItem(i));
									}
									mSearchListAdapter.notifyDataSetChanged();
									mGroupListAdapter.notifyDataSetChanged();
									if (mSelecter != null) {
										mContactListAdapter.notifyDataSetChanged();
									}
									// 刷新已选择人数统计
									refreshCount();
									btnAllClickTextChange();
								}
							}).show();
				}

			} else {
				// Contact level: the open group is toggled as a whole.
				if (mSelecter != null) {
					// 已选择该组所有联系人
					if (mSelecter.isSelectedAll()) {
						mSelecter.cleanAllSelected();
					} else {
						new AlertDialog.Builder(aContext).setMessage(R.string.group_choice_if_select_all_contact)
								.setNegativeButton(R.string.action_cancle, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mSelecter.selectedAll();
										mContactListAdapter.notifyDataSetChanged();

										// 刷新已选择人数统计
										refreshCount();
										btnAllClickTextChange();
									}
								}).show();

					}
					mContactListAdapter.notifyDataSetChanged();
				} else {
					// Group level: the toggle applies to every group in the list.
					if (isAllSelected) {
						for (ContactSelecter selecter : mGroupSelecterList) {
							selecter.cleanAllSelected();
						}
					} else {
						new AlertDialog.Builder(aContext).setMessage(R.string.group_choice_if_select_all_group)
								.setNegativeButton(R.string.action_cancle, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Groups that are already fully selected are left as they
										// are.
										for (ContactSelecter selecter : mGroupSelecterList) {
											if (!selecter.isSelectedAll()) {
												selecter.selectedAll();
											}
										}
										mGroupListAdapter.notifyDataSetChanged();

										// 刷新已选择人数统计
										refreshCount();
										btnAllClickTextChange();
									}
								}).show();

					}
					mGroupListAdapter.notifyDataSetChanged();
				}
			}
			// Runs after every branch, including right after a dialog has been shown, so a clear
			// shows at once while a confirmed select is refreshed again from inside the dialog.
			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
			refreshCount();
			break;

		// Clearing is scoped like select-all: only the matching search results, only the open
		// group, or every group.
		case R.id.group_choice_btn_clear:
			if (findViewById(R.id.group_choice_search_list).isShown()) {
				int count = mSearchListAdapter.getCount();
				for (int i = 0; i < count; i++) {
					mSearchListAdapter.getSelecter(i).removeSelectedItem(mSearchListAdapter.getItem(i));
				}
				mSearchListAdapter.notifyDataSetChanged();
				mGroupListAdapter.notifyDataSetChanged();
				if (mSelecter != null) {
					mContactListAdapter.notifyDataSetChanged();
				}
			} else {
				if (mSelecter == null) {
					for (ContactSelecter selecter : mGroupSelecterList) {
						selecter.cleanAllSelected();
					}
					mGroupListAdapter.notifyDataSetChanged();
				} else {
					mSelecter.cleanAllSelected();
					mContactListAdapter.notifyDataSetChanged();
				}
			}

			btnAllClickTextChange();
			refreshCount();
			break;
		}
	}

	/**
	 * 根据选择人数,更改全选按钮文字和状态
	 */
	private void btnAllClickTextChange() {
		// Search level: the flag is true only if every result row is selected. With zero results
		// the loop never runs and the flag stays true, so the button reads cancel-all.
		if (findViewById(R.id.group_choice_search_list).isShown()) {
			isAllSelected = true;
			System.currentTimeMillis();
			int count = mSearchListAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (!(mSearchListAdapter.getSelecter(i).isSelected(mSearchListAdapter.getItem(i)))) {
					isAllSelected = false;
					break;
				}
			}

			if (isAllSelected) {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
			} else {
				((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
			}

			((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
		} else {
			// Group level: empty groups are skipped. For example, one empty group plus one fully
			// selected group counts as all selected, and a list where every group is empty also
			// leaves the flag true.
			if (mSelecter == null) {
				isAllSelected = true;
				for (ContactSelecter selecter : mGroupSelecterList) {
					if (selecter.getContacts().size() == 0) {
						continue;
					}
					if (!selecter.isSelectedAll()) {
						isAllSelected = false;
						break;
					}
				}
				if (isAllSelected) {
					((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
				} else {
					((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
				}
				((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
			} else {
				// Contact level: only the label follows the open group. The select-all handler
				// checks mSelecter directly here, so isAllSelected is left untouched.
				if (mSelecter.isSelectedAll()) {
					((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_cancel_all);
				} else {
					((TextView) findViewById(R.id.group_choice_btn_all)).setText(R.string.action_select_all);
				}
				((TextView) findViewById(R.id.group_choice_btn_ok)).setText(R.string.action_ok);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.group_choice_group_list:
			// Positions match mGroupSelecterList because GroupListAdapter reads that list in
			// order. Rows of empty groups are clickable, so they take the tap themselves and never
			// reach this case.
			mSelecter = mGroupSelecterList.get(position);
			// Created lazily because its getCount dereferences mSelecter, which is null until a
			// group is chosen.
			if (mContactListAdapter == null) {
				mContactListAdapter = new ContactListAdapter();
				((ListView) findViewById(R.id.group_choice_contact_list)).setAdapter(mContactListAdapter);
				((ListView) findViewById(R.id.group_choice_contact_list)).setOnItemClickListener(this);
			}

			parent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			findViewById(R.id.group_choice_contact_list).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			((ListView) findViewById(R.id.group_choice_contact_list)).setVisibility(View.VISIBLE);
			// Invalidated rather than changed, because the data set is now a different group's
			// contacts.
			mContactListAdapter.notifyDataSetInvalidated();

			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
			break;

		case R.id.group_choice_contact_list:
			// The icon is set from the state after the call instead of assuming the tap selected
			// the contact, and the row is redrawn directly without notifying the adapter.
			mSelecter.selectedItem(position);
			if (mSelecter.isSelected(mSelecter.getContacts().get(position))) {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_press);
			} else {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_normal);
			}

			// 刷新已选择人数统计
			refreshCount();
			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
			break;

		case R.id.group_choice_search_list:
			// Search rows span all groups, so the position is mapped back to both the contact and
			// the group selecter that owns it.
			ContactSelecter selecter = mSearchListAdapter.getSelecter(position);
			Contact c = mSearchListAdapter.getItem(position);
			selecter.selectedItem(c);
			if (selecter.isSelected(c)) {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_press);
			} else {
				((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_normal);
			}

			// 刷新已选择人数统计
			refreshCount();
			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
			break;
		}
	}

	/**
	 * 刷新已选择的联系人人口总计
	 */
	public void refreshCount() {
		// Sums the selected count of every group; for example, groups with 2 and 3 selected give
		// 5. A contact selected in two groups adds to both counts.
		int count = 0;
		for (ContactSelecter s : mGroupSelecterList) {
			count += s.getSelectedCount();
		}
		chooseCount = count;
		((TextView) findViewById(R.id.group_choice_count)).setText(String.valueOf(count));
	}

	@Override
	public void onBackPressed() {
		// The keyboard is closed first, then exactly one level is undone: the search list, then
		// the contact list, then the activity itself.
		KeyboardUtility.closeKeyboard(this);
		if (((ListView) findViewById(R.id.group_choice_search_list)).isShown()) {
			((ListView) findViewById(R.id.group_choice_search_list)).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			findViewById(R.id.group_choice_group_list).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			findViewById(R.id.group_choice_contact_list).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			// The search list is hidden before etSearch is cleared, so the onTextChanged fired by
			// the clear finds the list gone and does not call back into this method.
			findViewById(R.id.group_choice_search_list).setVisibility(View.GONE);
			mGroupListAdapter.notifyDataSetChanged();
			if (mSelecter != null) {
				mContactListAdapter.notifyDataSetChanged();
			}
			etSearch.setText(null);

			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字

		} else if (mSelecter != null) {
			findViewById(R.id.group_choice_contact_list).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			findViewById(R.id.group_choice_group_list).setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			((ListView) findViewById(R.id.group_choice_contact_list)).setVisibility(View.GONE);
			// Clearing mSelecter is what returns every handler to group-level behaviour.
			mSelecter = null;
			mGroupListAdapter.notifyDataSetChanged();

			btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
		} else {
			// Nothing chosen ends with RESULT_CANCELED. Otherwise the selecter list is handed over
			// through the shared AppContext.appBundle under groupSelecterList, and the intent
			// passed back carries no extras.
			if (chooseCount == 0) {
				setResult(RESULT_CANCELED);
			} else if (!mGroupSelecterList.isEmpty()) {
				Intent param = new Intent(aContext, MassSMSActivity.class);
				AppContext.appBundle.put("groupSelecterList", mGroupSelecterList);
				setResult(RESULT_OK, param);
			}
			super.onBackPressed();
		}
	}

	/******************************* ADAPTER **********************************/
	private class GroupListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mGroupSelecterList.size();
		}

		@Override
		public ContactSelecter getItem(int i) {
			return mGroupSelecterList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.message_group_choice_item, null);
			}
			ContactSelecter selecter = getItem(i);
			((TextView) view.findViewById(R.id.item_group_choice_name)).setText(selecter.getGroup().getGroupName());
			// Empty groups get the none checkbox, a remark, and a clickable row that swallows taps
			// so the group cannot be opened. The select-all listener is removed because the view
			// may be a recycled one that had it set.
			if (selecter.getContacts().size() == 0) {
				((ImageView) view.findViewById(R.id.item_group_choice_check)).setImageResource(R.drawable.check_box_none);
				((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(R.string.group_empty);
				((TextView) view.findViewById(R.id.item_group_choice_remark)).setTextColor(getResources().getColor(R.color.green_bg));
				view.setClickable(true);
				view.findViewById(R.id.item_group_choice_select_all).setOnClickListener(null);

			} else {
				// The position goes into the tag so that one shared listener can find its group;
				// it is reset on every bind because rows are recycled.
				view.findViewById(R.id.item_group_choice_select_all).setTag(i);
				view.findViewById(R.id.item_group_choice_select_all).setOnClickListener(allSelectButtonOnClickListener);
				// There are three states: none selected, all selected and some selected. The
				// remark replaces each "?" in the string resource with the selected count; for
				// example, 3 selected puts 3 in its place.
				if (selecter.getSelectedContacts().size() == 0) {
					((ImageView) view.findViewById(R.id.item_group_choice_check)).setImageResource(R.drawable.check_box_gray_normal);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(null);
					// A non-clickable row lets the ListView deliver the tap to onItemClick, which
					// opens the group.
					view.setClickable(false);
				} else if (selecter.isSelectedAll()) {
					((ImageView) view.findViewById(R.id.item_group_choice_check)).setImageResource(R.drawable.check_box_gray_press_all);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(getResources().getString(R.string.select_all_with_people).replace("?", String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setTextColor(getResources().getColor(R.color.orange_bg_dark));
					view.setClickable(false);
				} else {
					((ImageView) view.findViewById(R.id.item_group_choice_check)).setImageResource(R.drawable.check_box_gray_press);
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setText(getResources().getString(R.string.selected_with_people).replace("?", String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_group_choice_remark)).setTextColor(getResources().getColor(R.color.green_bg));
					view.setClickable(false);
				}
			}
			return view;
		}

		/**
		 * Shared by all rows, with the group looked up from the tag. selecter is a field of this
		 * listener, so the dialog callback uses whichever group was tapped last at the moment it
		 * is confirmed.
		 */
		private View.OnClickListener allSelectButtonOnClickListener = new View.OnClickListener() {
			ContactSelecter selecter;

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				selecter = mGroupSelecterList.get(position);
				if (selecter.isSelectedAll()) {
					selecter.cleanAllSelected();
				} else {
					// Confirmation is asked only when some, but not all, contacts are already
					// chosen; a group with nothing selected is selected at once.
					if (selecter.getSelectedContacts() != null && !selecter.getSelectedContacts().isEmpty()) {
						new AlertDialog.Builder(aContext).setMessage(R.string.group_choice_if_select_all_contact)
								.setNegativeButton(R.string.action_cancle, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selecter.selectedAll();
										mGroupListAdapter.notifyDataSetChanged();
										// 刷新已选择人数统计
										refreshCount();
										btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
									}
								}).show();
					} else {
						selecter.selectedAll();
					}
				}
				// Runs immediately, even while the dialog is still open; the dialog's positive
				// button refreshes again after selecting.
				mGroupListAdapter.notifyDataSetChanged();

				// 刷新已选择人数统计
				refreshCount();
				btnAllClickTextChange(); // 根据选择的情况,调整按钮的文字
			}
		};
	}

	/**
	 * Shows the contacts of mSelecter. The adapter is attached only in onItemClick after mSelecter
	 * has been set, because getCount and getItem dereference it.
	 */
	private class ContactListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSelecter.getContacts().size();
		}

		@Override
		public Contact getItem(int i) {
			return mSelecter.getContacts().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.message_group_contact_choice_item, null);
			}

			// Guards the bind against mSelecter having been cleared; the view is then returned
			// without its name or icon being updated.
			if (mSelecter != null) {
				Contact c = getItem(i);
				((TextView) view.findViewById(R.id.item_group_contact_name)).setText(c.getContactName());
				if (mSelecter.isSelected(c)) {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_gray_press);
				} else {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_gray_normal);
				}
			}
			return view;
		}
	}

	/**
	 * Filters every contact of every group by the current search text. Nothing is cached, so each
	 * call recomputes the matches from etSearch and mGroupSelecterList.
	 */
	private class SearchListAdapter extends BaseAdapter {

		public boolean isBeSearched(Contact c) {
			String etText = etSearch.getText().toString();

			// A case-sensitive substring match on either the name or the phone. An empty text
			// matches every contact, since indexOf of an empty string returns 0.
			boolean isBeSearched = (c.getContactName() != null && c.getContactName().indexOf(etText) >= 0) || (c.getPhone() != null && c.getPhone().indexOf(etText) >= 0);

			return isBeSearched;
		}

		@Override
		public int getCount() {
			// getCount, getItem and getSelecter walk groups and contacts in the same order, so a
			// given position names the same contact and owning group in all three. A contact that
			// sits in two groups appears as two rows.
			int i = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact c : selecter.getContacts()) {
					if (isBeSearched(c)) {
						i++;
					}
				}
			}
			return i;
		}

		@Override
		public Contact getItem(int position) {
			int i = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact c : selecter.getContacts()) {
					if (isBeSearched(c)) {
						// The post-increment compares the old index, so position 0 is the first
						// match.
						if (i++ == position) {
							return c;
						}
					}
				}
			}
			// A position past the last match gets null.
			return null;
		}

		public ContactSelecter getSelecter(int position) {
			int i = 0;
			for (ContactSelecter selecter : mGroupSelecterList) {
				for (Contact c : selecter.getContacts()) {
					if (isBeSearched(c)) {
						if (i++ == position) {
							return selecter;
						}
					}
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.message_group_contact_choice_item, null);
			}

			// Rows are hidden while the search list itself is not shown.
			if (!findViewById(R.id.group_choice_search_list).isShown()) {
				view.setVisibility(View.GONE);
				return view;
			} else {
				view.setVisibility(View.VISIBLE);
			}

			Contact c = getItem(i);
			ContactSelecter selecter = getSelecter(i);
			String str = etSearch.getText().toString();
			// The match is checked again at bind time, and a row that no longer matches is hidden
			// rather than filled.
			if ((c.getContactName() != null && c.getContactName().indexOf(str) >= 0) || (c.getPhone() != null && c.getPhone().indexOf(str) >= 0)) {
				view.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.item_group_contact_name)).setText(c.getContactName());
				if (selecter.isSelected(c)) {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_press);
				} else {
					((ImageView) view.findViewById(R.id.item_group_contact_choice_check)).setImageResource(R.drawable.check_box_white_normal);
				}
			} else {
				view.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/******************************* search **********************************/
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Emptying the box leaves search through onBackPressed, which resets the text again;
			// that nested call sees the search list hidden and stops there.
			if (s.length() == 0) {
				if (findViewById(R.id.group_choice_search_list).isShown()) {
					onBackPressed();
				}
			} else {
				// Runs before the search list is made visible, so on the first character it still
				// evaluates the group or contact level.
				btnAllClickTextChange();

				if (!findViewById(R.id.group_choice_search_list).isShown()) {
					findViewById(R.id.group_choice_group_list).setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_left_out));
					findViewById(R.id.group_choice_contact_list).setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_left_out));

					findViewById(R.id.group_choice_search_list).setVisibility(View.VISIBLE);
					findViewById(R.id.group_choice_search_list).setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_right_in));
				}
				// Rebuilds the filtered rows for the new text, since the adapter recomputes
				// matches on every call.
				mSearchListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
