/*
 * Tests the exam screens. ExamListActivity shows a web page whose script calls showExamDetail, and
 * that call opens a native detail screen: the per-student one for a parent, the per-class one for
 * a teacher. A parent's URL carries user id and account, while a teacher first has to choose a
 * class and then gets a URL ending in that class id. The last test checks the empty state and the
 * server's message for an exam that does not exist.
 */
package cn.teltaren.xxt.ui.nav.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.SelectClassActivity;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.teltaren.xxt.ui.nav.SchoolTestLogin.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamListActivityTest {

	@Test
	public void parentSeesTheExamPagesAndAScore() throws Exception {
		Backend backend = TestBackend.get();
		backend.grantRoleCode(21, 2, "YingYongV2");
		SchoolTestLogin.login("13800000002", "parent123", 21);
		// An empty bundle of extras is passed; the parent's page opens directly, with no class
		// chooser.
		Intent open = new Intent().putExtras(new Bundle());
		ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, open).setup().get();
		WebView web = (WebView) list.findViewById(R.id.scores_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(backend.url() + "/mobile/pull/webapp/exam/list?areaAbb=hz&userid=21&account=13800000002&platform=android", url);
		String page = fetch(url);
		// The page must hold the script call that opens the detail, with exam id 3011 and subject
		// 2, together with the child's score.
		assertTrue(page, page.contains("android.showExamDetail(3011,2,'十月月考 数学')") && page.contains("李明 60分"));
		assertEquals("李明家长", list.getParma("userName"));
		list.findViewById(R.id.score_change_button).performClick();
		// The change button reloads the web view with the trend page.
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("成绩趋势"));

		// The call is made directly, the way the page's script would make it.
		list.showExamDetail(3011, 2, "十月月考 数学");
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ExamStudentOrParentDetailActivity.class.getName(), next.getComponent().getClassName());
		ExamStudentOrParentDetailActivity detail = Robolectric.buildActivity(ExamStudentOrParentDetailActivity.class, next).setup().get();
		// The detail layout appears only after the score request answers, so the texts are read
		// once it is visible.
		TestBackend.await(() -> detail.findViewById(R.id.exam_layout).getVisibility() == View.VISIBLE);
		assertEquals("60", ((TextView) detail.findViewById(R.id.student_score)).getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.student_class_rank)).getText().toString());
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.teacherName)).getText().toString());
	}

	@Test
	public void teacherChoosesAClassThenSeesTheClassResults() throws Exception {
		TestBackend.get();
		SchoolTestLogin.login("13800000001", "teacher123", 1);
		// Without extras, a teacher's first screen starts the class chooser instead of loading a
		// page.
		ExamListActivity first = Robolectric.buildActivity(ExamListActivity.class).setup().get();
		Intent choose = shadowOf(first).getNextStartedActivity();
		assertEquals(SelectClassActivity.class.getName(), choose.getComponent().getClassName());

		SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class, choose).setup().get();
		ListView classes = (ListView) select.findViewById(R.id.listview);
		TestBackend.await(() -> classes.getAdapter().getCount() == 2);
		// The expected student names per class, in the order the chooser lists the classes.
		String[][] students = {{"李明", "赵强"}, {"李红"}};
		for (int c = 0; c < 2; c++) {
			// Each click starts a new exam-list intent; getNextStartedActivity takes it off the
			// queue, so the next loop sees only its own intent.
			classes.performItemClick(null, c, c);
			Intent exams = shadowOf(select).getNextStartedActivity();
			ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, exams).setup().get();
			String url = shadowOf((WebView) list.findViewById(R.id.scores_webview)).getLastLoadedUrl();
			int classId = exams.getIntExtra("classId", 0);
			assertTrue(url, url.endsWith("&classId=" + classId));
			String page = fetch(url);
			// The exam id is the class id times ten plus 2; for a class id of 302 it would be
			// 3022.
			assertTrue(page, page.contains("android.showExamDetail(" + (classId * 10 + 2) + ",1,'期中考试 语文')") && page.contains("平均分"));

			list.showExamDetail(classId * 10 + 2, 1, "期中考试 语文");
			Intent next = shadowOf(list).getNextStartedActivity();
			ExamTeatherDetailActivity detail = Robolectric.buildActivity(ExamTeatherDetailActivity.class, next).setup().get();
			ListView rows = (ListView) detail.findViewById(R.id.listview);
			// The rows arrive asynchronously; the names are then read in order from freshly built
			// row views and compared with the class's expected list.
			TestBackend.await(() -> rows.getAdapter().getCount() > 0);
			java.util.List<String> names = new java.util.ArrayList<String>();
			for (int i = 0; i < rows.getAdapter().getCount(); i++) names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.name)).getText().toString());
			assertEquals(java.util.Arrays.asList(students[c]), names);
		}
	}

	@Test
	public void anUnknownExamShowsTheServerMessage() throws Exception {
		TestBackend.get();
		SchoolTestLogin.login("13800000002", "parent123", 22);
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExamStudentOrParentDetailActivity.class)
				.putExtra("examId", 9).putExtra("subjectId", 1);
		ExamStudentOrParentDetailActivity detail = Robolectric.buildActivity(ExamStudentOrParentDetailActivity.class, open).setup().get();
		// The empty-data view shows and the server's message appears as a toast instead of a
		// score.
		TestBackend.await(() -> detail.findViewById(R.id.data_load_empty).getVisibility() == View.VISIBLE);
		assertEquals("没有该考试成绩", ShadowToast.getTextOfLatestToast());
	}
}
