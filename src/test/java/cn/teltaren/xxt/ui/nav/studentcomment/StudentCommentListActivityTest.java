/*
 * Drives the student comment screens under Robolectric against the test backend. It covers a
 * teacher's sent comments, the students a comment went to and each student's history, writing a
 * comment from a template, a parent's view of their own child, and the requests that are refused.
 * Each test logs in through HomeworkListActivityTest, seeds comments with send, and opens a screen
 * from the grid it is reached from. It then walks from screen to screen by taking the started
 * intent and building the next activity from it. Every check first awaits the condition it then
 * asserts.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Student;
import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;
import cn.teltaren.xxt.db.bean.StudentCommentIndexListItem;
import cn.teltaren.xxt.db.bean.StudentCommentSelecter;
import cn.teltaren.xxt.db.dao.StudentDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudentCommentApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.message.MessageParentActivity;
import cn.teltaren.xxt.ui.message.MessageTeacherActivity;
import cn.teltaren.xxt.ui.nav.homework.HomeworkListActivityTest;
import cn.teltaren.xxt.ui.popup.SendMsgPopup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentCommentListActivityTest {

	/**
	 * Seeds a comment through the same request builder and response parser the app uses, so it is
	 * stored as if sent from the app; every test calls it only after logging in as a teacher. ids
	 * and names are given in the same order: "31,33" with "李明,赵强" pairs 33 with 赵强, which the
	 * first test later finds in the detail grid and in the history request.
	 */
	static void send(String ids, String names, String text, int rank) throws Exception {
		HttpManager.jsonParse(StudentCommentApi.sendRequest(RuntimeEnvironment.getApplication(), ids, names, text, rank),
				BaseResponse.class);
	}

	/**
	 * Returns the ListView inside a pull-to-refresh list. Its adapter also counts the header row
	 * the library adds, so click positions on it run one ahead of the data rows.
	 */
	static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/**
	 * Collects the text of every comment row of either bean type. Header and footer rows are of
	 * neither type and are skipped, so index 0 here is the first data row, not the header.
	 */
	static List<String> contents(ListView rows) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof StudentCommentIndexListItem) shown.add(((StudentCommentIndexListItem) item).getContent());
			if (item instanceof StudentCommentHistoryItem) shown.add(((StudentCommentHistoryItem) item).getContent());
		}
		return shown;
	}

	/**
	 * Takes the next queued intent, which is the oldest not yet taken rather than the last one
	 * started. It checks that the intent targets the expected screen, then builds that screen from
	 * it through create, start and resume.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * One comment goes to two students. Click position 1 on the list is that comment's row, one
	 * past the header. Position 1 on the detail grid, which has no header, is the second student,
	 * 赵强, whose history then loads.
	 */
	@Test
	public void teacherBrowsesSentCommentsAndTheirStudents() throws Exception {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		send("31,33", "李明,赵强", "一班两位同学值日认真", 3);
		StudentCommentListActivity screen = Robolectric.buildActivity(StudentCommentListActivity.class,
				HomeworkListActivityTest.fromGrid(MessageTeacherActivity.class, 2)).setup().get();
		final ListView rows = list(screen, R.id.student_comment_index_list);
		TestBackend.await(() -> contents(rows).contains("一班两位同学值日认真"));
		assertEquals("一班两位同学值日认真", contents(rows).get(0));

		rows.performItemClick(null, 1, 0);
		StudentCommentDetailAcitivity detail = next(screen, StudentCommentDetailAcitivity.class);
		final GridView grid = ((PullToRefreshGridView) detail.findViewById(R.id.student_comment_detail_student)).getRefreshableView();
		TestBackend.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("赵强", ((Student) grid.getAdapter().getItem(1)).getName());

		grid.performItemClick(null, 1, 0);
		HistoryActivity history = next(detail, HistoryActivity.class);
		final ListView historyRows = list(history, R.id.stu_comments_dianping_history_list);
		TestBackend.await(() -> contents(historyRows).contains("一班两位同学值日认真"));
		// The history request carries 33, the id sent with 赵强, so the tapped grid item decides
		// whose history is asked for.
		assertEquals(33, backend.lastRequest("10073").get("id").getAsInt());
		assertEquals("赵强", ((TextView) history.findViewById(R.id.stu_comments_dianping_history_user_name)).getText().toString());
		assertEquals("三年级一班", ((TextView) history.findViewById(R.id.stu_comments_dianping_history_class_name)).getText().toString());
	}

	/**
	 * Rows are counted only once the earlier comment shows. That way the later growth by exactly
	 * one proves the list reloaded after the send, and it can't be confused with a late first
	 * load.
	 */
	@Test
	public void teacherWritesACommentFromATemplateForAChosenStudent() throws Exception {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		send("33", "赵强", "先前的评语", 4);
		StudentCommentListActivity list = Robolectric.buildActivity(StudentCommentListActivity.class,
				HomeworkListActivityTest.fromGrid(MessageTeacherActivity.class, 2)).setup().get();
		final ListView rows = list(list, R.id.student_comment_index_list);
		TestBackend.await(() -> contents(rows).contains("先前的评语"));
		int before = contents(rows).size();

		list.findViewById(R.id.btn_dianping).performClick();
		Intent submitIntent = shadowOf(list).getNextStartedActivity();
		SubmitCommentActivity submit = Robolectric.buildActivity(SubmitCommentActivity.class, submitIntent).setup().get();
		final RadioGroup templates = (RadioGroup) submit.findViewById(R.id.student_comment_bottom_group);
		// The three template buttons are added after setup returns. Without this wait, picking
		// index 2 below would find no child.
		TestBackend.await(() -> templates.getChildCount() == 3);

		// Picks the first student of the first class, 李明, so the send below goes to id 31 under
		// that name.
		chooseStudents(submit, true);
		assertEquals("点评对象:李明;", ((TextView) submit.findViewById(R.id.student_comment_receiver_students)).getText().toString());

		// Rank position 2 is sent as rank 3, and the template at index 2 supplies the comment text
		// checked below.
		pickRankAndTemplate(submit, templates);
		submit.findViewById(R.id.btn_send).performClick();

		// Waiting for the screen to finish also lets the send reach the backend before its request
		// is read.
		TestBackend.await(() -> submit.isFinishing());
		JsonObject sent = backend.lastRequest("10075");
		assertEquals("31", sent.get("ids").getAsString());
		assertEquals("李明", sent.get("name").getAsString());
		assertEquals(3, sent.get("rank").getAsInt());
		assertEquals("进步很明显，希望再接再厉。", sent.get("comment").getAsString());

		// Hands the submit screen's result back to the list, which makes the list load again;
		// without this the row count never grows.
		shadowOf(list).receiveResult(submitIntent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
		TestBackend.await(() -> contents(rows).size() > before);
		assertEquals(before + 1, contents(rows).size());
		assertEquals("进步很明显，希望再接再厉。", contents(rows).get(0));
	}

	/**
	 * Two children get comments, then the login switches to parent 21. The history opened from the
	 * parent's grid shows only 李明's comment and asks for id 31, never for 李红's 32.
	 */
	@Test
	public void parentSeesTheirChildsHistory() throws Exception {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		send("31", "李明", "李明本周作文进步大", 1);
		send("32", "李红", "李红的评语", 2);
		HomeworkListActivityTest.parent(21);

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
				HomeworkListActivityTest.fromGrid(MessageParentActivity.class, 2)).setup().get();
		final ListView rows = list(history, R.id.stu_comments_dianping_history_list);
		TestBackend.await(() -> contents(rows).contains("李明本周作文进步大"));
		assertTrue(!contents(rows).contains("李红的评语"));
		assertEquals(31, backend.lastRequest("10073").get("id").getAsInt());
		assertEquals("李明", ((TextView) history.findViewById(R.id.stu_comments_dianping_history_user_name)).getText().toString());
		assertEquals("三年级一班", ((TextView) history.findViewById(R.id.stu_comments_dianping_history_class_name)).getText().toString());
	}

	/**
	 * The row view is made straight from the adapter for item 0, so clicking its select-all acts
	 * on that class's selecter. Selecting the whole class also leaves its two students in the
	 * local student table.
	 */
	@Test
	public void chooserSelectsAWholeClassAndCachesItsStudents() {
		HomeworkListActivityTest.teacher();
		ChooseStudentV1_0_0Activity choose = chooser(new Intent(RuntimeEnvironment.getApplication(), ChooseStudentV1_0_0Activity.class)).get();
		ListView classes = (ListView) choose.findViewById(R.id.student_comment_choose_group_list);
		View first = classes.getAdapter().getView(0, null, classes);
		first.findViewById(R.id.item_student_comment_choose_class_select_all).performClick();
		StudentCommentSelecter selecter = (StudentCommentSelecter) classes.getAdapter().getItem(0);
		assertTrue(selecter.isSelectedAll());
		assertEquals(2, selecter.getSelectedCount());
		assertEquals(2, new StudentDao(choose).queryStudentList(301, 1, 1).size());
	}

	/**
	 * Sending with nobody chosen shows a toast and makes no request: assertSame holds only if the
	 * last recorded request is the same object as before the tap. A parent asking for another
	 * child's history makes jsonParse throw an AppException carrying the refusal text, instead of
	 * returning a response.
	 */
	@Test
	public void submitAndHistoryRefuseWhatTheRulesForbid() throws Exception {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		SubmitCommentActivity submit = submitFromSendPopup();
		JsonObject before = backend.lastRequest("10075");
		submit.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择点评对象..", ShadowToast.getTextOfLatestToast());
		assertSame(before, backend.lastRequest("10075"));

		HomeworkListActivityTest.parent(21);
		try {
			HttpManager.jsonParse(StudentCommentApi.historyRequest(RuntimeEnvironment.getApplication(), 32, "", 1, 40,
					1001, 21, "hz", 2), BaseResponse.class);
			// Reached only if nothing was thrown, which fails the test.
			throw new AssertionError("another child's history was given");
		} catch (cn.teltaren.xxt.AppException e) {
			assertEquals("无权查看该学生的点评", e.getMessage());
		}
	}

	/**
	 * A second trip through the chooser that confirms with no student picked must clear the
	 * earlier choice. The label goes empty, and the send is refused as if nobody had ever been
	 * chosen.
	 */
	@Test
	public void confirmingTheChooserWithNoStudentsLeftStopsTheSend() throws Exception {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		SubmitCommentActivity submit = submitFromSendPopup();
		final RadioGroup templates = (RadioGroup) submit.findViewById(R.id.student_comment_bottom_group);
		TestBackend.await(() -> templates.getChildCount() == 3);

		chooseStudents(submit, true);
		chooseStudents(submit, false);
		assertEquals("", ((TextView) submit.findViewById(R.id.student_comment_receiver_students)).getText().toString());

		pickRankAndTemplate(submit, templates);
		JsonObject before = backend.lastRequest("10075");
		submit.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择点评对象..", ShadowToast.getTextOfLatestToast());
		assertSame(before, backend.lastRequest("10075"));
	}

	/** Opens the chooser from the comment screen, opens the first class, picks its first student or none, and confirms. */
	static void chooseStudents(SubmitCommentActivity submit, boolean pickFirst) {
		// Tapping the receiver label starts the chooser. Its intent is kept so the chooser's
		// result can be handed back against the same intent.
		submit.findViewById(R.id.student_comment_receiver_students).performClick();
		Intent chooseIntent = shadowOf(submit).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<ChooseStudentV1_0_0Activity> chooser = chooser(chooseIntent);
		ChooseStudentV1_0_0Activity choose = chooser.get();
		ListView classes = (ListView) choose.findViewById(R.id.student_comment_choose_group_list);
		// Clicking class 0 fills the contact list with that class's students, which chooser has
		// already waited for.
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
		ListView students = (ListView) choose.findViewById(R.id.student_comment_choose_contact_list);
		if (pickFirst) students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
		choose.findViewById(R.id.btn_ok).performClick();
		assertTrue(choose.isFinishing());
		chooser.pause().stop().destroy();
		// Robolectric does not pass results between activities, so the chooser's result code and
		// intent are handed to the comment screen here.
		shadowOf(submit).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** Opens the comment screen from the send popup. */
	static SubmitCommentActivity submitFromSendPopup() {
		// The popup is built on its own, without an opener. Its add-comment button starts the
		// comment screen, which next then builds.
		SendMsgPopup popup = Robolectric.buildActivity(SendMsgPopup.class).setup().get();
		popup.findViewById(R.id.add_stu_comment).performClick();
		return next(popup, SubmitCommentActivity.class);
	}

	/** Picks the third rank and the third template. */
	static void pickRankAndTemplate(SubmitCommentActivity submit, RadioGroup templates) {
		// The rank spinner opens a popup window rather than a dialog, so its grid is looked up in
		// the application's latest popup window.
		submit.findViewById(R.id.student_comment_spinner_rank).performClick();
		GridView ranks = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.actionGroupList);
		ranks.performItemClick(null, 2, 0);
		// Shows the templates, then checks the third button directly instead of clicking it.
		submit.findViewById(R.id.btn_show_template).performClick();
		((RadioButton) templates.getChildAt(2)).setChecked(true);
	}

	/** Opens the student chooser and waits until its classes carry their students. */
	static org.robolectric.android.controller.ActivityController<ChooseStudentV1_0_0Activity> chooser(Intent intent) {
		// Both the class count and the first class's two students are awaited. chooseStudents and
		// the whole-class test click into class 0 right after, and without the wait they would
		// find no students.
		org.robolectric.android.controller.ActivityController<ChooseStudentV1_0_0Activity> controller =
				Robolectric.buildActivity(ChooseStudentV1_0_0Activity.class, intent).setup();
		ChooseStudentV1_0_0Activity choose = controller.get();
		final ListView classes = (ListView) choose.findViewById(R.id.student_comment_choose_group_list);
		TestBackend.await(() -> classes.getAdapter().getCount() == 2
				&& ((StudentCommentSelecter) classes.getAdapter().getItem(0)).getStudents().size() == 2);
		return controller;
	}
}
