/*
 * Lets the user pick students class by class and returns the picks to the calling screen. loadData
 * asks TeacherHelper for the classes and then for each class's students. When every request has
 * answered, RefreshList reads classes and students back through ClassDao and StudentDao and builds
 * one StudentCommentSelecter per class in mGroupSelecterList. The class list, the student list of
 * the chosen class (mSelecter) and the keyword search list all read and toggle those same
 * selecters. onBackPressed closes the search list first, then the student list; at the class level
 * it hands mGroupSelecterList back through AppContext.appBundle and finishes.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.StudentCommentSelecter;
import cn.teltaren.xxt.db.dao.ClassDao;
import cn.teltaren.xxt.db.dao.StudentDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.MassSMSActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
* @ClassName: ChooseStudentActivity
* @Description: 选择学生
*/
public class ChooseStudentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = ChooseStudentActivity.class.getSimpleName();
	public static final String GROUP_SELECTER_IMPLEMENT = "GROUP_SELECTER_IMPLEMENT";
	
	private Button btn_ok;
	private ImageView btn_back;
	/** 组选择控件List */
	private List<StudentCommentSelecter> mGroupSelecterList;
	/** 查找后联系人列表 */
	private ListView student_comment_choose_search_list;
	/** 从组选择控件中查找到得联系人 */
	private EditText student_comment_choose_edit_person;
	/** 组列表 */
	private ListView student_comment_choose_group_list;
	private ClassListAdapter mClassListAdapter;
	private SearchListAdapter mSearchListAdapter;
	/** 联系人列表 */
	private ListView student_comment_choose_contact_list;
	private StudentListAdapter mStudentListAdapter;

	/** 当前选中的班级 **/
	private StudentCommentSelecter mSelecter;
	/**
	 * Created while the activity is built, so runnables posted from network callbacks run on that
	 * thread's looper, where touching adapters and views is allowed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the class list last returned by the server; RefreshList builds the rows from its own
	 * DAO query instead.
	 */
	private List<ClassItem> classList = new ArrayList<ClassItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_comment_choose);
		initView();
		loadData();
		refreshCount();
	}
	
	/**
	* @Title: loadData
	* @Description: 初始化数据
	*/
	public void loadData() {
		// The class request must succeed before any student request starts, because each student
		// request needs a class id from its result.
		TeacherHelper.getClassList(aContext, userId, userType, new TeacherHelper.AjaxHttpRequestListener<ClassItem>() {
			@Override
			public void requestSuccess(List<ClassItem> mList) {
				classList.clear();
				classList.addAll(mList);
				//刷新老师学生信息
				if (classList!=null && classList.size()>0) {
					// Starts at the class count, and each student reply, success or failure, takes
					// one off. With 3 classes it goes 3→2→1→0, so RefreshList is posted once,
					// after the third reply. The atomic decrement lets exactly one callback see 0
					// even if replies arrive on different threads.
					final AtomicInteger pending = new AtomicInteger(classList.size());
					for (ClassItem clazz : classList) {
						TeacherHelper.getStudentList(aContext, clazz.getId(), userId, userType, new TeacherHelper.AjaxHttpRequestListener<Student>() {					
							@Override
							public void requestSuccess(List<Student> mList) { 
								if (pending.decrementAndGet() == 0) {
									mHandler.post(new RefreshList());
								}
							}
							@Override
							public void requestFailed(String errorMsg) {
								// A failure must count as well, or one failed class would keep the
								// counter above 0 and the list would never load.
								if (pending.decrementAndGet() == 0) {
									mHandler.post(new RefreshList());
								}
							}
						});
					}
				} else {
				// The rows come from ClassDao/StudentDao, not from mList; once every per-class
				// student request above has finished, the list is loaded. Posting keeps
				// the adapter update on the thread that owns mHandler.
				mHandler.post(new RefreshList());
				}
			}
			@Override
			public void requestFailed(String errorMsg) {
				// Only a toast on failure; RefreshList is not posted, so the class list stays
				// empty.
				UIUtil.showToast(aContext, errorMsg);
			}
		});
	}

	/**
	* @Title: initView
	* @Description:构建Activity的控件
	*/
	@SuppressWarnings("unchecked")
	public void initView() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		student_comment_choose_edit_person = (EditText) findViewById(R.id.student_comment_choose_edit_person);
		// Switches the skin while the search box is pressed and back on release.
		student_comment_choose_edit_person.setOnTouchListener(new View.OnTouchListener() {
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
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and opens the keyboard.
				return false;
			}
		});

		// Typing in this box opens, filters and closes the search list.
		student_comment_choose_edit_person.addTextChangedListener(searchWatcher);

		mGroupSelecterList = new ArrayList<StudentCommentSelecter>();
		
		mClassListAdapter = new ClassListAdapter();
		mSearchListAdapter = new SearchListAdapter();

		student_comment_choose_group_list = (ListView) findViewById(R.id.student_comment_choose_group_list);
		student_comment_choose_group_list.setAdapter(mClassListAdapter);
		student_comment_choose_group_list.setOnItemClickListener(this);
		
		// No adapter here yet: StudentListAdapter reads mSelecter in getCount, so it is attached
		// only after a class is chosen in onItemClick.
		student_comment_choose_contact_list = (ListView) findViewById(R.id.student_comment_choose_contact_list);
		
		student_comment_choose_search_list = (ListView) findViewById(R.id.student_comment_choose_search_list);
		student_comment_choose_search_list.setAdapter(mSearchListAdapter);
		student_comment_choose_search_list.setOnItemClickListener(this);
	}

	/**
	 * 方法名: onClick
	 * 功      能:捕获控件事件
	 * 参      数: (非 Javadoc)
	 * 返 回 值: void
	 * @param view
	 */
	public void onClick(View view) {
		// Both buttons step back one level through onBackPressed, so OK only returns the result
		// when pressed from the class level.
		switch (view.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_ok:		
				onBackPressed();
				break;
		}
	}


	/**
	* @Fields isAllSelected : 控制全选按钮的显示
	*/
	private boolean isAllSelected = false;

	/**
	 * 方法名: btnAllClickTextChange
	 * 功      能: btn_ok文字变化
	 */
	@SuppressWarnings("unchecked")
	private void btnAllClickTextChange() {
		// In search mode isAllSelected is true only if every visible match is selected. With 3
		// matches where the second is unselected, the loop stops at i = 1 with false.
		if (student_comment_choose_search_list.isShown()) {
			isAllSelected = true;
			long start = System.currentTimeMillis();
			int searchResultCount = mSearchListAdapter.getCount();
			for (int i = 0; i < searchResultCount; i++) {
				if (!mSearchListAdapter.getSelecter(i).isSelected(mSearchListAdapter.getItem(i))) {
					isAllSelected = false;
					break;
				}
			}
			btn_ok.setText(R.string.action_ok);
		} else if (mSelecter == null) {
			isAllSelected = true;
			// At the class level, classes with no students are skipped, so a mix of fully selected
			// and empty classes still counts as all selected.
			for (StudentCommentSelecter mSelecter : mGroupSelecterList) {
				if (mSelecter.getStudents().size() != 0 && !mSelecter.isSelectedAll()) {
					isAllSelected = false;
					break;
				}
			}
			btn_ok.setText(R.string.action_ok);
		} else {
			// With one class open, isAllSelected keeps its last value; only the button text is
			// set.
			if (mSelecter.isSelectedAll()) {
				btn_ok.setText(R.string.action_ok);
			} else {
				btn_ok.setText(R.string.action_ok);
			}
		}
	}

	/**
	 * 方法名: onItemClick
	 * 功      能: 列表项的点击事件
	 * 参      数: (非 Javadoc)
	 * 返 回 值: void
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param itemId
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// The three lists share this listener, and the id of the list that was clicked decides
		// which level handles the tap.
		int adapterViewId = adapterView.getId();
		switch (adapterViewId) {
			case R.id.student_comment_choose_group_list:
				mSelecter = mGroupSelecterList.get(position);
				// Created on the first class tap, when mSelecter is already set, so getCount never
				// runs with a null selecter.
				if (mStudentListAdapter == null)
				{
					mStudentListAdapter = new StudentListAdapter();
					student_comment_choose_contact_list.setAdapter(mStudentListAdapter);
					student_comment_choose_contact_list.setOnItemClickListener(this);
				}

				adapterView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				student_comment_choose_contact_list.setVisibility(View.VISIBLE);
				// Invalidating makes the reused list drop its rows and read the newly chosen class
				// from scratch.
				mStudentListAdapter.notifyDataSetInvalidated();
				btnAllClickTextChange();
				break;
			case R.id.student_comment_choose_contact_list:
				// Toggles by position in the selecter's own student list, the same order
				// StudentListAdapter shows. The tapped row's icon is then set directly rather than
				// rebuilding the whole list.
				mSelecter.selectedItem(position);
				if (mSelecter.isSelected(mSelecter.getStudents().get(position))) {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_press);
				} else {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_normal);
				}
				refreshCount();
				btnAllClickTextChange();
				break;
			case R.id.student_comment_choose_search_list:
				// Search positions cross class boundaries, so the owning selecter and the student
				// are both looked up from the same position before toggling by object.
				StudentCommentSelecter selecter = mSearchListAdapter.getSelecter(position);
				Student contact = mSearchListAdapter.getItem(position);
				selecter.selectedItem(contact);
				if (selecter.isSelected(contact)) {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_press);
				} else {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_normal);
				}
				refreshCount();
				btnAllClickTextChange();
				break;
		}
	}

	/**
	 * 方法名: refreshCount
	 * 功      能: 刷新联系人数量
	 */
	public void refreshCount() {
		// Adds up the selected counts of all classes into a local count.
		int count  = 0;
		for (StudentCommentSelecter seleter : mGroupSelecterList) {
			count += seleter.getSelectedCount();
		}
	}

	/**
	 * 方法名: onBackPressed
	 * 功      能: 重写返回
	 * 参      数: (非 Javadoc)
	 * 返 回 值: void
	 */
	@SuppressWarnings("unchecked")
	public void onBackPressed() {
		KeyboardUtility.closeKeyboard(this);
		// Three levels, checked in order: search list open, then a class's student list open
		// (mSelecter set), then the class list itself, which finishes.
		if (student_comment_choose_search_list.isShown()) {
			student_comment_choose_search_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			student_comment_choose_group_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			student_comment_choose_search_list.setVisibility(View.GONE);
			mClassListAdapter.notifyDataSetChanged();
			if (mSelecter != null) {
				mStudentListAdapter.notifyDataSetChanged();
			}

			// The search list is set GONE before the text is cleared. The watcher then sees an
			// empty text with the list hidden and does not call back into this method.
			student_comment_choose_edit_person.setText(null);
			btnAllClickTextChange();

		} else if (mSelecter != null) {
			// Leaving a class clears mSelecter, which is how the rest of the activity knows it is
			// back at the class level.
			student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			student_comment_choose_group_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			student_comment_choose_contact_list.setVisibility(View.GONE);
			mSelecter = null;
			mClassListAdapter.notifyDataSetChanged();
			btnAllClickTextChange();
		} else {
			// The result Intent carries no extras. The caller gets the selecters from
			// AppContext.appBundle under "groupSelecterList", and only when at least one class was
			// loaded.
			if (!mGroupSelecterList.isEmpty()) {
				Intent data  = new Intent(aContext, MassSMSActivity.class);
				AppContext.appBundle.put("groupSelecterList", mGroupSelecterList);
				setResult(RESULT_OK, data);
			}
			super.onBackPressed();
		}
	}

	/** 班级列表适配器 */
	private class ClassListAdapter extends BaseAdapter {

		/**
		 * One row per class selecter, in mGroupSelecterList order; the row position is also the
		 * index used by the select-all button and onItemClick.
		 */
		public int getCount() {
			return mGroupSelecterList.size();
		}

		public StudentCommentSelecter getItem(int i) {
			return mGroupSelecterList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int i, View view, ViewGroup viewgroup) {
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.student_comment_choose_class_item, null);
			final StudentCommentSelecter selecter = getItem(i);

			((TextView) view.findViewById(R.id.item_studenitem_student_comment_choose_class_name)).setText(selecter.getClassItem().getName());
			// A class without students shows an empty mark and gets no select-all listener, so a
			// reused row cannot keep the listener of another class.
			if (selecter.getStudents().size() == 0) {
				((ImageView) view.findViewById(R.id.item_student_comment_choose_class_check)).setImageResource(R.drawable.check_box_none);
				((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setText(R.string.student_comment_choose_class_empty);
				((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setTextColor(getResources().getColor(R.color.green_bg));
				// A clickable row view takes the click itself, so onItemClick does not open an
				// empty class; rows with students set false to let the click reach the list.
				view.setClickable(true);
				view.findViewById(R.id.item_student_comment_choose_class_select_all).setOnClickListener(null);
			} else {
				// The row position is stored on the button, since the single shared listener needs
				// it to find the class.
				view.findViewById(R.id.item_student_comment_choose_class_select_all).setTag(i);
				view.findViewById(R.id.item_student_comment_choose_class_select_all).setOnClickListener(allSelectButtonOnClickListener);
				// The remark has three states: nothing selected, all selected, or some selected.
				// Its string's "?" is replaced by the count, so with 5 selected "?" becomes "5".
				if (selecter.getSelectedStudents().size() == 0) {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_class_check)).setImageResource(R.drawable.check_box_gray_normal);
					((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setText(null);
					view.setClickable(false);
				} else if (selecter.isSelectedAll()) {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_class_check)).setImageResource(R.drawable.check_box_gray_press_all);
					((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setText(getResources().getString(R.string.student_comment_choose_select_all_with_people).replace("?",
							String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setTextColor(getResources().getColor(R.color.orange_bg_dark));
					view.setClickable(false);
				} else {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_class_check)).setImageResource(R.drawable.check_box_gray_press);
					((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setText(getResources().getString(R.string.student_comment_choose_selected_with_people).replace("?",
							String.valueOf(selecter.getSelectedCount())));
					((TextView) view.findViewById(R.id.item_student_comment_choose_class_remark)).setTextColor(getResources().getColor(R.color.green_bg));
					view.setClickable(false);
				}
			}
			return view;
		}

		/**
		 * 方法名: OnClickListener
		 * 功      能: 班级全选按钮点击事件
		 */
		private View.OnClickListener allSelectButtonOnClickListener = new View.OnClickListener() {

			// Kept as a field, not a local, so the dialog's positive-button callback can reach the
			// class that was tapped.
			StudentCommentSelecter selecter;

			public void onClick(View v) {
				int i = (Integer) v.getTag();
				selecter = mGroupSelecterList.get(i);
				// All selected clears the class; partly selected asks before selecting the rest;
				// nothing selected selects all at once.
				if (selecter.isSelectedAll()) {
					selecter.cleanAllSelected();
				} else if (selecter.getSelectedStudents() != null && !selecter.getSelectedStudents().isEmpty()) {
					new AlertDialog.Builder(aContext).setMessage(R.string.student_comment_choose_if_select_all_contact)
							.setNegativeButton(R.string.action_cancle, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									selecter.selectedAll();
									mClassListAdapter.notifyDataSetChanged();
									refreshCount();
									btnAllClickTextChange();
								}
					}).show();
				} else {
					selecter.selectedAll();
				}
				// Runs right after the tap in every branch, including before the dialog is
				// answered; the dialog's OK handler repeats the refresh after selecting.
				mClassListAdapter.notifyDataSetChanged();
				refreshCount();
				btnAllClickTextChange();
			}

		};

	}

	/**
	 * Posted through mHandler, so the DAO reads and the adapter notify both run on the handler's
	 * thread.
	 */
	private class RefreshList implements Runnable {

		@Override
		public void run() {
			ClassDao classDao = new ClassDao(aContext);
			StudentDao studentDao = new StudentDao(aContext);
			
			List<ClassItem> classList = classDao.queryClassItemList(userId, userType);
			if (classList != null) {
				for (ClassItem class_item : classList) {
					List<Student> studentList = studentDao.queryStudentList(class_item.getId(), userId, userType);
					StudentCommentSelecter selecter = new StudentCommentSelecter(class_item, studentList);
					// Adds one selecter per class in the DAO's order, with that class's stored
					// students.
					mGroupSelecterList.add(selecter);
				}
			}
			mClassListAdapter.notifyDataSetChanged();
		}
	}
	
	private class SearchListAdapter extends BaseAdapter {

		/**
		 * A contact matches when its name contains the typed text, compared case-sensitively with
		 * indexOf. Contacts with a null name never match, so the rows shown always have a name.
		 */
		public boolean isBeSearched(Student contact) {
			String keyword = student_comment_choose_edit_person.getText().toString();
			return contact.getName() != null  && contact.getName().indexOf(keyword) >= 0;
		}

		/**
		 * Counts matches over every class on each call; nothing is cached, so a changed keyword
		 * shows up as soon as the list is notified.
		 */
		public int getCount() {
			int count = 0;
			for (StudentCommentSelecter mSelecter : mGroupSelecterList) {
				for (Student contact : mSelecter.getStudents()) {
					if (isBeSearched(contact)) {
						count++;
					}
				}
			}
			return count;
		}

		/**
		 * Walks the classes in the same order as getCount, returning the i-th match. If class A
		 * holds s1 (match) and s2 (no match) and class B holds s3 (match), position 0 is s1, 1 is
		 * s3, and 2 returns null.
		 */
		public Student getItem(int i) {
			int count = 0;
			for (StudentCommentSelecter mSelecter : mGroupSelecterList) {
				for (Student contact : mSelecter.getStudents()) {
					if (isBeSearched(contact)) {
						if (count++ == i) {
							return contact;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Same walk as getItem, but returns the selecter that owns the i-th match, so a position
		 * always pairs a student with its own class.
		 */
		public StudentCommentSelecter getSelecter(int i) {
			int count = 0;
			for (StudentCommentSelecter mSelecter : mGroupSelecterList) {
				for (Student contact : mSelecter.getStudents()) {
					if (isBeSearched(contact)) {
						if (count++ == i) {
							return mSelecter;
						}
					}
				}
			}
			return null;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.student_comment_choose_student_item, null);
			// Rows are hidden while the search list itself is hidden, so a layout pass made before
			// the list is shown draws nothing stale.
			if (!student_comment_choose_search_list.isShown()) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				Student contact = getItem(i);
				// getItem and getSelecter each rescan every class, so drawing one row costs two
				// full passes over all students.
				StudentCommentSelecter selecter = getSelecter(i);
				String str = student_comment_choose_edit_person.getText().toString();
				if (contact.getName().indexOf(str) < 0) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.item_student_comment_choose_student_name)).setText(contact.getName());
					if (selecter.isSelected(contact)) {
						((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_press);
					} else {
						((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_white_normal);
					}
				}
			}
			return view;
		}

	}

	private TextWatcher searchWatcher = new TextWatcher() {

		public void afterTextChanged(Editable editable) {
		}

		public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
		}

		// An empty box closes the search level, but only if it is open. Any other text opens the
		// search list if needed and re-filters it.
		public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
			if (charsequence.length() == 0) {
				if (student_comment_choose_search_list.isShown()) {
					onBackPressed();
				}
			} else {
				// Runs before the search list is made visible, so on the first character it is
				// judged at the level that was showing.
				btnAllClickTextChange();

				if (!student_comment_choose_search_list.isShown()) {
					student_comment_choose_group_list.setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_left_out));
					student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_left_out));
					student_comment_choose_search_list.setVisibility(View.VISIBLE);
					student_comment_choose_search_list.setAnimation(AnimationUtils.loadAnimation(aContext, R.anim.push_right_in));
				}

				// The adapter keeps no copy of the matches, so notifying is enough to re-filter
				// with the new text.
				mSearchListAdapter.notifyDataSetChanged();
			}
		}

	};

	private class StudentListAdapter extends BaseAdapter {

		/**
		 * Reads mSelecter without a null check, so it relies on the list being attached only after
		 * a class is chosen.
		 */
		public int getCount() {
			return mSelecter.getStudents().size();
		}

		public Student getItem(int i) {
			return mSelecter.getStudents().get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.student_comment_choose_student_item, null);

			// Guards against drawing while mSelecter is null, as it is after leaving a class, when
			// the list is hidden but may still lay out.
			if (mSelecter != null) {
				Student contact = getItem(i);
				((TextView) view.findViewById(R.id.item_student_comment_choose_student_name)).setText(contact.getName());
				if (mSelecter.isSelected(contact)) {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_gray_press);
				} else {
					((ImageView) view.findViewById(R.id.item_student_comment_choose_student_choice_check)).setImageResource(R.drawable.check_box_gray_normal);
				}
			}
			return view;
		}

	}
}
