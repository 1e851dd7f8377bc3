/*
 * Covers homework for both roles. The shared helpers log in as teacher or parent, post homework
 * straight through the app's request builder, tap a cell on a message tab's grid, and build the
 * list screen from the intent that tap started. Other test classes reuse these static helpers, so
 * their contracts matter: login replaces the current session, and fromGrid returns null when the
 * tap starts nothing. Homework is posted as the teacher first and then read back after switching
 * to a parent, so the order of the login calls decides which role each step runs as.
 */
package cn.teltaren.xxt.ui.nav.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.HomeWorkDao;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.HomeWorkApi;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.message.MessageParentActivity;
import cn.teltaren.xxt.ui.message.MessageTeacherActivity;
import cn.teltaren.xxt.ui.popup.SendMsgPopup;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.PreviewPopup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkListActivityTest {

	/**
	 * Logs in through the login cmd and stores the login state as LoginManager does (session key,
	 * roles, current role). The app's singletons left from an earlier test's application (the base
	 * activity's context, the database) are dropped first.
	 */
	public static Role login(String account, String password, int userId, int userType) {
		// Passing false as the last argument keeps every caller on one fixed setting of the shared
		// login helper.
		return cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.login(account, password, userId, userType, false);
	}

	public static Role teacher() {
		// User 1, of type 1, is the teacher whose class spinner later lists classes 301 and 302.
		return login("13800000001", "teacher123", 1, 1);
	}

	/** The parent of 李明 (class 301) or, with userId 22, of 李红 (class 302). */
	public static Role parent(int userId) {
		// The role code is granted before login so the parent's grid shortcuts are allowed.
		// Without it, a role gets the permission toast, as the student does in the third test.
		TestBackend.get().grantRoleCode(userId, 2, "YingYongV2");
		return login("13800000002", "parent123", userId, 2);
	}

	/** Sends homework through the app's own cmd as the logged-in teacher. */
	static BaseResponse assign(int classId, int subjectId, String content) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.put("subjectId", subjectId);
		params.put("content", content);
		// Both image URLs point at a file on the backend, so the homework carries an image. The
		// detail screen later shows its icon because of this.
		params.put("original", TestBackend.get().url() + "/files/none.jpg");
		params.put("thumb", TestBackend.get().url() + "/files/none.jpg");
		// The response is parsed here and returned, so the caller can go on with the homework
		// already stored on the backend.
		return HttpManager.jsonParse(HomeWorkApi.assignHomeworkRequest(RuntimeEnvironment.getApplication(), params),
				BaseResponse.class);
	}

	/**
	 * Taps a cell of the message tab's grid (the teacher's, or the parent's shortcuts) and returns
	 * what it starts.
	 */
	public static Intent fromGrid(Class<? extends Activity> tab, int position) {
		// The teacher tab and the parent tab both use the grid id teacher_gridView1, so one lookup
		// serves both.
		Activity screen = Robolectric.buildActivity(tab).setup().get();
		((GridView) screen.findViewById(R.id.teacher_gridView1)).performItemClick(null, position, position);
		// This is null when the tap started nothing. That happens for a role without the needed
		// code, and callers assert on it.
		Intent next = shadowOf(screen).getNextStartedActivity();
		// A role's first visit may open the guide page before the tapped screen.
		if (next != null && next.getComponent().getClassName().equals(GuidePagePopup.class.getName())) {
			next = shadowOf(screen).getNextStartedActivity();
		}
		// After the guide page is skipped, this is the real target. It can still be null.
		return next;
	}

	/** Runs the list screen (opened by that intent) until its first reply has been shown. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent, int listId) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(listId);
		// The list view becomes VISIBLE only once the first reply is shown. Waiting for that lets
		// callers read rows right away.
		TestBackend.await(() -> list.getVisibility() == android.view.View.VISIBLE);
		return activity;
	}

	@Test
	public void parentListsTheClassHomeworkAndOpensItsDetail() throws Exception {
		teacher();
		assign(301, 2, "练习册第12页");
		Role parent = parent(21);

		HomeworkListActivity screen = open(HomeworkListActivity.class, fromGrid(MessageParentActivity.class, 1),
				R.id.homework_list_view);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.homework_list_view)).getRefreshableView();
		// The pull-to-refresh list puts header views before the data, so the first homework is at
		// index getHeaderViewsCount(), not 0.
		HomeWork first = (HomeWork) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("练习册第12页", first.getContent());
		// Subject id 2, as sent in the assign call above, comes back with this subject name.
		assertEquals("数学", first.getSubject());
		// The fetched homework is also cached in the local database under the parent's user id and
		// type 2.
		assertTrue(new HomeWorkDao(screen).queryCount(parent.getUserId(), 2) > 0);

		// The same header offset applies to clicks, so this opens the first real row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, next).setup().get();
		// The finish time is parsed and then reformatted with the screen's date pattern, so the
		// expected label matches whatever date the backend returned.
		String due = cn.teltaren.xxt.utils.DateUtil.dateToString(
				cn.teltaren.xxt.utils.DateUtil.timeStrToDate(first.getFinishDateTime()), "yyyy年MM月dd日");
		assertEquals("完成日期： " + due, ((TextView) detail.findViewById(R.id.homework_detail_tv_finish_time)).getText().toString());
		// The finish day differs from the sent day, so the label above cannot pass by echoing the
		// send date.
		assertNotEquals(first.getDateTime().substring(0, 10), first.getFinishDateTime().substring(0, 10));
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.homework_detail_image_icon).getVisibility());
	}

	@Test
	public void teacherAssignsHomeworkWithAPhotoToTheChosenClass() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		HomeworkListActivity list = open(HomeworkListActivity.class, fromGrid(MessageTeacherActivity.class, 0),
				R.id.homework_list_view);
		list.findViewById(R.id.homework_list_btn_new).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		AssignHomeworkActivity screen = Robolectric.buildActivity(AssignHomeworkActivity.class, next).setup().get();
		final Spinner classes = (Spinner) screen.findViewById(R.id.assign_homework_spinner_class);
		final Spinner subjects = (Spinner) screen.findViewById(R.id.assign_homework_spinner_subject);
		// Both spinners fill from asynchronous replies: two classes and three subjects are
		// expected.
		TestBackend.await(() -> classes.getCount() == 2 && subjects.getCount() == 3);
		// Position 1 is class 302 and subject position 0 is subject id 1, as the recorded request
		// below confirms.
		classes.setSelection(1);
		subjects.setSelection(0);
		// Idling the main looper delivers the queued spinner selection callbacks before the send
		// reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.assign_homework_edit_content)).setText("背诵课文第三段");

		screen.findViewById(R.id.assign_homework_add_pic_button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreviewPopup.class.getName(), pick.getComponent().getClassName());
		// A real 40x30 JPEG is written to the cache directory so the screen has an actual file to
		// upload.
		File photo = new File(screen.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// This imitates the preview popup returning RESULT_OK with an imagePath extra pointing at
		// that file.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));

		screen.findViewById(R.id.assign_homework_btn_new).performClick();
		TestBackend.await(() -> screen.isFinishing());
		JsonObject sent = backend.lastRequest("10062");
		assertEquals(302, sent.get("classId").getAsInt());
		assertEquals(1, sent.get("subjectId").getAsInt());
		// The original image URL contains the backend's files path, which shows the photo was
		// uploaded before the homework was sent.
		assertTrue(sent.get("original").getAsString().contains("/files/"));
		// The assign screen finishes with result code 3.
		assertEquals(3, shadowOf(screen).getResultCode());

		// Parent 22's child is in class 302, so the new homework must appear in that parent's
		// list.
		parent(22);
		HomeworkListActivity parentList = open(HomeworkListActivity.class, fromGrid(MessageParentActivity.class, 1),
				R.id.homework_list_view);
		ListView rows = ((PullToRefreshListView) parentList.findViewById(R.id.homework_list_view)).getRefreshableView();
		HomeWork got = (HomeWork) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals("背诵课文第三段", got.getContent());
		// Subject id 1 is shown under this name.
		assertEquals("语文", got.getSubject());
	}

	@Test
	public void shortcutsNeedTheirCodeAssignRefusesEmptyTextAndClassesStayApart() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		// The send popup's homework shortcut reaches the same assign screen without going through
		// the list.
		SendMsgPopup popup = Robolectric.buildActivity(SendMsgPopup.class).setup().get();
		popup.findViewById(R.id.add_homework).performClick();
		Intent next = shadowOf(popup).getNextStartedActivity();
		AssignHomeworkActivity screen = Robolectric.buildActivity(AssignHomeworkActivity.class, next).setup().get();
		final Spinner classes = (Spinner) screen.findViewById(R.id.assign_homework_spinner_class);
		TestBackend.await(() -> classes.getCount() == 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The last recorded body is kept so an identity check can prove that no new request was
		// sent.
		JsonObject before = backend.lastRequest("10062");
		screen.findViewById(R.id.assign_homework_btn_new).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Reference equality holds only if the backend recorded nothing new, so empty content is
		// refused locally.
		assertTrue(before == backend.lastRequest("10062"));

		// This homework goes only to class 302.
		assign(302, 3, "只给二班的作业");
		// The student role was never granted the role code, so the parent grid's shortcut is
		// refused below.
		login("s33", "student123", 33, 3);
		// No activity starts, so fromGrid returns null, and the permission hint toast is shown
		// instead.
		assertNull(fromGrid(MessageParentActivity.class, 1));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.role_permission_hint_txt),
				ShadowToast.getTextOfLatestToast());
		// Parent 21's child is in class 301, so that class's list must not contain class 302's
		// homework.
		parent(21);
		HomeworkListActivity list = open(HomeworkListActivity.class, fromGrid(MessageParentActivity.class, 1),
				R.id.homework_list_view);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.homework_list_view)).getRefreshableView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// Header and footer positions give null items, so only real rows are cast and checked.
			if (item != null) assertTrue(!"只给二班的作业".equals(((HomeWork) item).getContent()));
		}
	}
}
