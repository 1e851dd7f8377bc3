/*
 * Lets the user pick students, class by class, showing a class list and, after a class is tapped,
 * that class's students with per-student and whole-class selection. loadData asks TeacherHelper
 * for the classes and each class's students, then posts RefreshList, which builds one
 * StudentCommentSelecter per class into mGroupSelecterList from ClassDao and StudentDao; later
 * student replies can replace selectors that are empty. mSelecter is the shared state: null while
 * the class list shows, otherwise the selector of the opened class, and the adapters and click
 * handlers read it. Leaving from the class list hands mGroupSelecterList back through
 * AppContext.appBundle and sets RESULT_OK.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 单/多选学生界面
 * <p>Title: ChooseStudentV1_0_0Activity</p>
 */
public class ChooseStudentV1_0_0Activity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	public static final String GROUP_SELECTER_IMPLEMENT = "GROUP_SELECTER_IMPLEMENT";
	private static final String TAG = ChooseStudentV1_0_0Activity.class.getSimpleName();
	/**当前选中的数据集*/
	private StudentCommentSelecter mSelecter;
	private ClassListAdapter mClassListAdapter;
	private StudentListAdapter mStudentListAdapter;
	/**
	 * One selector per class, appended by RefreshList in the order the local class query returns;
	 * list positions equal class-list rows, and the row select-all tag indexes it.
	 */
	private List<StudentCommentSelecter> mGroupSelecterList;
	/**
	 * Created with the activity on the main thread, so RefreshList posted here runs on the UI
	 * thread, where the adapters may be changed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the classes from the network reply; RefreshList builds its selectors from its own
	 * database query, not from this list.
	 */
	private List<ClassItem> classList = new ArrayList<ClassItem>();
	private boolean isAllSelected = false;

	private ListView student_comment_choose_group_list;
	private ListView student_comment_choose_contact_list;
	private Button btn_ok;
	private ImageView btn_back;
	private LinearLayout student_comment_choose_student_main_select_all;
	private ImageView student_comment_choose_contact_list_select_check;
	private TextView student_comment_choose_contact_list_class_name;
	private TextView student_comment_choose_contact_list_select_student_count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.student_comment_choose_v_1_0_0);

		// initView must run before loadData, because the request callbacks use mGroupSelecterList
		// and mClassListAdapter, which initView creates.
		initView();

		loadData();
	}

	/**
	 * 初始化控件
	 */
	public void initView()
	{
		student_comment_choose_student_main_select_all = (LinearLayout) findViewById(R.id.student_comment_choose_student_main_select_all);
		student_comment_choose_student_main_select_all.setOnClickListener(this);
		student_comment_choose_contact_list_select_check = (ImageView) findViewById(R.id.student_comment_choose_contact_list_select_check);
		student_comment_choose_contact_list_class_name = (TextView) findViewById(R.id.student_comment_choose_contact_list_class_name);
		student_comment_choose_contact_list_select_student_count = (TextView) findViewById(R.id.student_comment_choose_contact_list_select_student_count);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		mGroupSelecterList = new ArrayList<StudentCommentSelecter>(); // 选择器集合
		mClassListAdapter = new ClassListAdapter(); // 班级列表适配器 绑定数据
		student_comment_choose_group_list = (ListView) findViewById(R.id.student_comment_choose_group_list);// 班级列表
		student_comment_choose_group_list.setAdapter(mClassListAdapter); // 设置适配器
		student_comment_choose_group_list.setOnItemClickListener(this); // 设置item点击事件
		student_comment_choose_contact_list = (ListView) findViewById(R.id.student_comment_choose_contact_list); // 学生列表
	}

	/**
	 * 请求数据
	 */
	public void loadData()
	{
		// On success the classes are copied into classList, one student request is sent per class,
		// and RefreshList is posted once all requests are sent, not once they finish. On failure
		// only a toast shows and mGroupSelecterList stays empty.
		TeacherHelper.getClassList(aContext, userId, userType, new TeacherHelper.AjaxHttpRequestListener<ClassItem>()
				{
					@Override
					public void requestSuccess(List<ClassItem> dataList)
					// onSuccess 成功后返回继续执行的方法
					{
						classList.clear();
						classList.addAll(dataList);
						if (classList != null && classList.size() > 0)
						{
							for (ClassItem classItem : classList)
							{
								// Captured so the student callback can match its reply to this
								// class.
								final Integer classId = classItem.getId();
								Log.i(TAG, "正在请问班级ID为|" + classItem.getId() + "|的学生");
								TeacherHelper.getStudentList(aContext, classItem.getId(), userId, userType,
										new TeacherHelper.AjaxHttpRequestListener<Student>()
												{

													@Override
													public void requestSuccess(List<Student> dataList)
													// 请求学生列表成功后的方法
													{
														if (dataList != null && dataList.size() > 0)
														{
															Log.i(TAG, "classId = " + classId + " 的学生有："
																	+ dataList.toString());
															// Students fetched after RefreshList built the selectors replace that
															// class's empty selector.
															for (int i = 0; i < mGroupSelecterList.size(); i++)
															{
																// If this reply arrives before RefreshList has added
																// the class, no selector matches and the reply is
																// dropped; selectors that already hold students are
																// never replaced.
																StudentCommentSelecter s = mGroupSelecterList.get(i);
																if (s.getClassItem().getId() == classId && s.getStudents().isEmpty())
																{
																	mGroupSelecterList.set(i, new StudentCommentSelecter(s.getClassItem(), dataList));
																}
															}
															// Redraws class rows so a class that was shown as
															// empty now gets its check box and select-all
															// listener.
															mClassListAdapter.notifyDataSetChanged();
														} else
														{
															Log.i(TAG, "classId = " + classId + " 的学生为空");
														}
													}

													// A failed request for one class is ignored; that
													// class keeps whatever the local database supplied.
													@Override
													public void requestFailed(String reason)
													{
													}

												});
							}
						}
						// 执行刷新列表的方法
						mHandler.post(new RefreshList());
					}

					@Override
					public void requestFailed(String reason)
					{
						UIUtil.showToast(aContext, reason);
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back: // 标题返回键 调用返回键事件
			onBackPressed();
			break;
		case R.id.btn_ok: // 确定键
			// Clearing mSelecter first sends onBackPressed into its finishing branch, so OK from
			// the student list returns the selections and closes the screen instead of going back
			// to the class list.
			mSelecter = null; // 当前选择器置空
			onBackPressed(); // 调用返回键事件
			break;
		case R.id.student_comment_choose_student_main_select_all:// 标题全选
			// Acts only while a class is open, i.e. while mSelecter is set.
			if (mSelecter != null && !(mSelecter == null))
			{// 已选中某个班级
				// Toggle: a fully selected class is cleared, and anything else becomes fully
				// selected. For example, with 2 of 5 selected a tap selects all 5; tapping again
				// clears all 5.
				if (mSelecter.isSelectedAll()) // 检查是否全选
				{ // 全选
					student_comment_choose_contact_list_select_check.setImageResource(R.drawable.check_box_white_normal); // 选择框变为未勾选图标
					mSelecter.cleanAllSelected(); // 清除全选
					refreshCountSub(); // 刷新选择器中已选择学生人数
				} else
				{ // 还没全选
					student_comment_choose_contact_list_select_check.setImageResource(R.drawable.check_box_gray_press_all); // 选择框变为全选图标
					mSelecter.selectedAll(); // 全选选择器中学生
					mStudentListAdapter.notifyDataSetChanged(); // 刷新学生列表数据
					refreshCountSub(); // 刷新选择器中已选择学生人数
					refreshCount();// 刷新所有选择器已选择学生人数
					btnAllClickTextChange();// 是否全选
				}
				mStudentListAdapter.notifyDataSetChanged(); // 列表数据刷新
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
	{
		switch (parent.getId())
		{
		case R.id.student_comment_choose_group_list: // 点击班级列表
			// position indexes mGroupSelecterList directly because ClassListAdapter draws its
			// entries in order. Rows of classes with no students are made clickable in getView,
			// which stops their taps from reaching here.
			mSelecter = mGroupSelecterList.get(position); // 当前选择器为所点班级的选择器
			student_comment_choose_contact_list_class_name.setText(mSelecter.getClassItem().getName()); // 学生列表上方显示班级名
			btn_ok.setVisibility(View.VISIBLE); // 确定按钮可见
			// One student adapter is created on first use and then reused; it always reads
			// mSelecter, so switching classes only needs the invalidate below.
			if (mStudentListAdapter == null)
			{ // 绑定数据
				mStudentListAdapter = new StudentListAdapter();
				student_comment_choose_contact_list.setAdapter(mStudentListAdapter);
				student_comment_choose_contact_list.setOnItemClickListener(this);
			}

			parent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out)); // 班级列表左划加载动画
			student_comment_choose_student_main_select_all.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));// 全选栏加载右划动画
			student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in)); // 学生列表加载右划动画
			student_comment_choose_student_main_select_all.setVisibility(View.VISIBLE); // 全选栏可见
			student_comment_choose_contact_list.setVisibility(View.VISIBLE); // 学生列表可见
			// Invalidated rather than just changed, because the backing list is now a different
			// class's students.
			mStudentListAdapter.notifyDataSetInvalidated(); // 通知学生列表刷新
			btnAllClickTextChange(); // 确定按钮文字变换
			break;

		case R.id.student_comment_choose_contact_list:
			// After selectedItem, the icon is taken from isSelected so the tapped row shows the
			// resulting state without redrawing the whole list; the header count and check follow.
			mSelecter.selectedItem(position);
			if (mSelecter.isSelected(mSelecter.getStudents().get(position)))
			{
				((ImageView) convertView.findViewById(R.id.item_student_comment_choose_student_choice_check))
						.setImageResource(R.drawable.check_box_white_press);
			} else
			{
				((ImageView) convertView.findViewById(R.id.item_student_comment_choose_student_choice_check))
						.setImageResource(R.drawable.check_box_white_normal);
			}
			refreshCount();
			refreshCountSub();
			btnAllClickTextChange();
			break;
		default:
			break;
		}

	}

	// 刷新个数
	public void refreshCount()
	{
		int count = 0;
		for (StudentCommentSelecter StudentCommentSelecter : mGroupSelecterList)
		{
			count += StudentCommentSelecter.getSelectedCount();
		}
	}

	// 刷新班级的个数
	public void refreshCountSub()
	{
		// The "?" in the string resource is replaced by the selected count, so 3 selected students
		// put "3" in its place.
		if (mSelecter != null)
		{
			// 选择器中已选择人数显示
			student_comment_choose_contact_list_select_student_count.setText(getResources()
					.getString(R.string.student_comment_choose_selected_with_people)
					.replace("?", String.valueOf(mSelecter.getSelectedCount())));
			student_comment_choose_contact_list_select_student_count.setTextColor(getResources()
					.getColor(R.color.green_bg));

			// 当选择数量和学生集合数量相等
			if (mSelecter.getSelectedCount() == mSelecter.getStudents().size())
			{
				// The full check shows when the counts match, e.g. 5 of 5; a class with no
				// students also matches, at 0 of 0.
				student_comment_choose_contact_list_select_check.setImageResource(R.drawable.check_box_gray_press_all);
			} else
			{
				student_comment_choose_contact_list_select_check.setImageResource(R.drawable.check_box_white_normal);
			}
		}
	}

	private void btnAllClickTextChange()
	{
		// With no class open, isAllSelected ends true only if every class that has students is
		// fully selected; classes with no students are skipped. For example, classes at 0 of 0, 4
		// of 4 and 1 of 3 give false. The button text is action_ok in both branches.
		if (mSelecter == null)
		{
			isAllSelected = true;
			for (StudentCommentSelecter selecter : mGroupSelecterList)
			{
				if (!(selecter.getStudents().size() == 0))
				{
					if (!selecter.isSelectedAll())
					{
						isAllSelected = false;
						break;
					}
				}
			}
			btn_ok.setText(R.string.action_ok);
		} else
		{
			mSelecter.isSelectedAll();
			btn_ok.setText(R.string.action_ok);
		}
	}

	@Override
	public void onBackPressed()
	{
		KeyboardUtility.closeKeyboard(aContext);

		// A non-null mSelecter means the student list is showing: back hides it, slides the class
		// list back in and clears mSelecter, so only a second back reaches the branch that
		// finishes.
		if (mSelecter != null)
		{
			if (!(mSelecter == null))
			{
				btn_ok.setVisibility(View.GONE);
				student_comment_choose_student_main_select_all.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				student_comment_choose_contact_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				student_comment_choose_group_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				student_comment_choose_student_main_select_all.setVisibility(View.GONE);
				student_comment_choose_contact_list.setVisibility(View.GONE);
				mSelecter = null;
				// Redraws the class rows so their remarks and check icons show the counts chosen
				// in the student list.
				mClassListAdapter.notifyDataSetChanged();
				btnAllClickTextChange();
			}
		} else
		{
			// The selectors travel through AppContext.appBundle under "groupSelecterList"; the
			// intent carries no extras and only comes with RESULT_OK. With no classes loaded, no
			// result is set before finishing.
			if (!mGroupSelecterList.isEmpty())
			{
				Intent intent = new Intent(aContext, SubmitCommentActivity.class);
				AppContext.appBundle.put("groupSelecterList", mGroupSelecterList);
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	/**
	 * Draws one row per selector in mGroupSelecterList and attaches the per-row select-all
	 * handler.
	 */
	private class ClassListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mGroupSelecterList.size();
		}

		@Override
		public StudentCommentSelecter getItem(int position)
		{
			return mGroupSelecterList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so every branch below sets the icon, the remark text and
			// clickability; otherwise a row would keep the previous class's look.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.student_comment_choose_class_item, null);
			}
			StudentCommentSelecter selecter = getItem(position);
			// 班级名称
			((TextView) convertView.findViewById(R.id.item_studenitem_student_comment_choose_class_name))
					.setText(selecter.getClassItem().getName());
			if (selecter.getStudents().size() == 0)
			{
				((ImageView) convertView.findViewById(R.id.item_student_comment_choose_class_check))
						.setImageResource(R.drawable.check_box_none);
				((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark))
						.setText(R.string.student_comment_choose_class_empty);
				((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark)).setTextColor(getResources()
						.getColor(R.color.green_bg));

				// A clickable row consumes its own tap, so the ListView's item click never fires
				// and an empty class cannot be opened; the other branches set rows non-clickable
				// so they open the student list.
				convertView.setClickable(true);
				// Clearing matters because a recycled row may still carry the listener from a
				// class that had students.
				convertView.findViewById(R.id.item_student_comment_choose_class_select_all).setOnClickListener(null);
			} else
			{
				// The row position is stored as the tag so the one shared listener can find this
				// class's selector.
				convertView.findViewById(R.id.item_student_comment_choose_class_select_all).setTag(position);
				convertView.findViewById(R.id.item_student_comment_choose_class_select_all).setOnClickListener(allSelectButtonOnClickListener);

				// Example with 5 students: 0 selected gives a plain gray box and no remark; 5 give
				// the full box and an orange "all" remark with 5; 2 give the partial box and a
				// green remark with 2.
				if (selecter.getSelectedStudents().size() == 0)
				{
					((ImageView) convertView.findViewById(R.id.item_student_comment_choose_class_check))
							.setImageResource(R.drawable.check_box_gray_normal);
					((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark)).setText(null);
					convertView.setClickable(false);
				} else
				{
					if (selecter.isSelectedAll())
					{
						((ImageView) convertView.findViewById(R.id.item_student_comment_choose_class_check))
								.setImageResource(R.drawable.check_box_gray_press_all);
						((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark)).setText(
								getResources().getString(R.string.student_comment_choose_select_all_with_people)
										.replace("?", String.valueOf(selecter.getSelectedCount())));
						((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark))
								.setTextColor(getResources().getColor(R.color.orange_bg_dark));
						convertView.setClickable(false);
					} else
					{
						((ImageView) convertView.findViewById(R.id.item_student_comment_choose_class_check))
								.setImageResource(R.drawable.check_box_gray_press);
						((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark)).setText(getResources()
								.getString(R.string.student_comment_choose_selected_with_people)
								.replace("?", String.valueOf(selecter.getSelectedCount())));
						((TextView) convertView.findViewById(R.id.item_student_comment_choose_class_remark)).setTextColor(getResources()
								.getColor(R.color.green_bg));
						convertView.setClickable(false);
					}
				}
			}

			return convertView;
		}

		/*
		 * 点击班级全选的监听
		 */
		private View.OnClickListener allSelectButtonOnClickListener = new View.OnClickListener()
		{

			// Kept as a field so the dialog callback below can read it; when the dialog is
			// confirmed it holds the class tapped most recently.
			StudentCommentSelecter selecter;

			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();

				selecter = mGroupSelecterList.get(position);

				// Three cases: a fully selected class is cleared at once; a partly selected one
				// asks for confirmation before selecting all; one with nothing selected is fully
				// selected at once.
				if (selecter.isSelectedAll())
				{
					selecter.cleanAllSelected();

				} else if (selecter.getSelectedStudents() != null && !selecter.getSelectedStudents().isEmpty())
				{

					new AlertDialog.Builder(aContext).setMessage(R.string.student_comment_choose_if_select_all_contact)
							.setNegativeButton(R.string.action_cancle, null)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									selecter.selectedAll();
									mClassListAdapter.notifyDataSetChanged();
									refreshCount();
									btnAllClickTextChange();
								}
							}).show();
				} else
				{
					selecter.selectedAll();
				}
				// In the partly selected case this runs as soon as the dialog is shown, before any
				// answer, so the confirm callback repeats the refresh after selecting.
				mClassListAdapter.notifyDataSetChanged();
				refreshCount();
				btnAllClickTextChange();
			}
		};
	}

	/**
	 * Builds selectors from the local database, not from the network reply, appending to
	 * mGroupSelecterList without clearing it first.
	 */
	private class RefreshList implements Runnable
	{
		@Override
		public void run()
		{
			ClassDao classDao = new ClassDao(aContext);
			StudentDao studentDao = new StudentDao(aContext);
			List<ClassItem> classList = classDao.queryClassItemList(userId, userType);
			if (classList != null)
			{

				for (ClassItem class_item : classList)
				{
					// Every class gets a selector, and so a row, even when its local student query
					// finds nobody.
					List<Student> studentList = studentDao.queryStudentList(class_item.getId(), userId, userType);
					Integer classId = class_item.getId();
					if (null == studentList)
					{
						Log.i(TAG, "classId = " + classId + " 的学生为空");
					} else
					{
						Log.i(TAG, "classId = " + classId + " 的学生有：" + studentList.toString());
					}
					StudentCommentSelecter selecter = new StudentCommentSelecter(class_item, studentList);
					mGroupSelecterList.add(selecter);
				}

			}
			// Shows the new rows once all selectors are added.
			mClassListAdapter.notifyDataSetChanged();
			refreshCount();
		}
	}

	/**
	 * Lists the students of whichever selector mSelecter points at. getCount and getItem assume a
	 * class is open; the adapter is attached only in the class-click handler, right after
	 * mSelecter is set.
	 */
	private class StudentListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mSelecter.getStudents().size();
		}

		@Override
		public Student getItem(int position)
		{
			return mSelecter.getStudents().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.student_comment_choose_student_item, null);
			}

			if (mSelecter != null)
			{
				Student student = getItem(position);
				((TextView) convertView.findViewById(R.id.item_student_comment_choose_student_name)).setText(student.getName());
				// The icon follows isSelected, so redraws after a select-all or clear show the
				// selector's current state.
				if (mSelecter.isSelected(student))
				{
					((ImageView) convertView.findViewById(R.id.item_student_comment_choose_student_choice_check))
							.setImageResource(R.drawable.check_box_gray_press);
				} else
				{
					((ImageView) convertView.findViewById(R.id.item_student_comment_choose_student_choice_check))
							.setImageResource(R.drawable.check_box_gray_normal);
				}
			}

			return convertView;
		}
	}
}
