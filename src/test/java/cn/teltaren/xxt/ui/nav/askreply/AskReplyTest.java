/*
 * Exercises the question-and-answer screens with real requests to the test backend. loggedIn
 * prepares a role together with its subject and grade tables. list and rows reach a
 * pull-to-refresh list's data, next builds whatever activity a screen started, and touch sends a
 * raw motion event. The tests cover: filtering by subject, showing cached questions offline, the
 * detail screen's answer, voice and picture, asking a question through the grade and subject
 * choosers with an attachment, the parent's shortcut grid, and refusing empty text.
 */
package cn.teltaren.xxt.ui.nav.askreply;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.dao.GradeDao;
import cn.teltaren.xxt.db.dao.SubjectDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.ui.login.AccountTestSupport;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AskReplyTest {

	/** Logs the role in (with the study apps' role code granted) and fills the subject and grade tables as login does. */
	static Backend loggedIn(String account, String password, int userId, int userType) throws Exception {
		Backend backend = AccountTestSupport.backend();
		// The YingYongV2 role code is granted before login, so the study screens have it once the
		// role is stored.
		backend.grantRoleCode(userId, userType, "YingYongV2");
		SchoolTestLogin.login(account, password, userId);
		AppContext app = AccountTestSupport.app();
		// Both lists are fetched asynchronously, so the wait below polls the local tables until
		// the expected 3 subjects and 6 grades exist.
		TeacherHelper.getSubjectList(app, userId, userType, null);
		TeacherHelper.getGradeList(app, userId, userType, null);
		TestBackend.await(() -> new SubjectDao(app).querySubjectList(userId, userType).size() == 3
				&& new GradeDao(app).queryGradeList(userId, userType).size() == 6);
		return backend;
	}

	static ListView list(android.app.Activity a, int id) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The rows the list shows, without the pull-to-refresh header and footer. */
	@SuppressWarnings("unchecked")
	static <T> java.util.List<T> rows(ListView list) {
		return ((cn.teltaren.xxt.adapter.WrapBaseAdapter<T>) ((android.widget.HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter()).getList();
	}

	@Test
	public void parentBrowsesQuestionsBySubject() throws Exception {
		Backend backend = loggedIn("13800000002", "parent123", 21, 2);
		AskReplyListAcitivity activity = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
		ListView list = list(activity, R.id.ask_reply_list);
		TestBackend.await(() -> rows(list).size() >= 2);

		activity.findViewById(R.id.ask_reply_list_btn_subject).performClick();
		// The subject picker opens as a popup window, read from the application's shadow as the
		// latest one shown.
		PopupWindow popup = org.robolectric.Shadows.shadowOf(AccountTestSupport.app()).getLatestPopupWindow();
		GridView subjects = (GridView) popup.getContentView().findViewById(R.id.actionGroupList);
		// Position 2 of the grid is the third subject; the request below must carry id 2 and the
		// first row must be that subject.
		subjects.performItemClick(null, 2, 2);

		// The wait also requires a non-empty list whose first row has the new subject, because
		// rows from the earlier unfiltered load may still be showing.
		TestBackend.await(() -> backend.lastRequest("10081").get("id").getAsInt() == 2 && !rows(list).isEmpty()
				&& "数学".equals(((AskReplyListItem) rows(list).get(0)).getSubject()));
		assertEquals("数学", ((TextView) activity.findViewById(R.id.ask_reply_list_btn_subject_text)).getText().toString());
		for (Object q : rows(list)) assertEquals("数学", ((AskReplyListItem) q).getSubject());
	}

	@Test
	public void offlineTheCachedQuestionsShowWithVoiceAndPicture() throws Exception {
		loggedIn("13800000002", "parent123", 21, 2);
		AskReplyListAcitivity online = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
		TestBackend.await(() -> rows(list(online, R.id.ask_reply_list)).size() >= 2);

		// The server address is saved here and restored in finally, so later tests reach the
		// backend again.
		String server = System.getProperty(HttpManager.SERVER_PROPERTY);
		// Nothing listens on port 1 of the loopback address, so every request fails and the new
		// screen can only show what the first screen cached.
		System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			AskReplyListAcitivity offline = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
			ListView list = list(offline, R.id.ask_reply_list);
			TestBackend.await(() -> rows(list).size() >= 2);
			AskReplyListItem withVoice = null;
			for (Object q : rows(list)) {
				// Keeps the last row that has audio; the checks below need at least one such row.
				if (((AskReplyListItem) q).getAudio() != null) withVoice = (AskReplyListItem) q;
			}
			assertNotNull(withVoice);
			assertTrue(withVoice.getAudio().getUrl().endsWith("/files/question_voice.mp3"));
			assertEquals(1, withVoice.getImages().size());
			assertEquals(View.GONE, offline.findViewById(R.id.refresh_loading_layout).getVisibility());
			// Measuring and laying out forces the list to build its visible rows, including the
			// voice and picture ones, from cached data.
			list.measure(0, 0);
			list.layout(0, 0, 480, 800);
		} finally {
			System.setProperty(HttpManager.SERVER_PROPERTY, server);
		}
	}

	@Test
	public void detailShowsTheAnswersPlaysTheVoiceAndOpensThePicture() throws Exception {
		Backend backend = loggedIn("13800000002", "parent123", 21, 2);
		AskReplyListAcitivity activity = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
		ListView list = list(activity, R.id.ask_reply_list);
		TestBackend.await(() -> rows(list).size() >= 2);
		int at = 0;
		while (((AskReplyListItem) rows(list).get(at)).getAudio() == null) at++;
		// at + 1 because the refresh header occupies ListView position 0; for example, data row 0
		// is clicked at position 1.
		list.performItemClick(null, at + 1, 0);
		android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		AskReplyDetailAcitivity detail = Robolectric.buildActivity(AskReplyDetailAcitivity.class, next).setup().get();
		ListView answers = list(detail, R.id.ask_reply_detail_answer);
		TestBackend.await(() -> rows(answers).size() == 1);
		assertEquals("王老师", ((AskReplyListItem) rows(answers).get(0)).getAnswerer());
		// The answer button stays hidden for this parent.
		assertEquals(View.GONE, detail.findViewById(R.id.ask_reply_detail_btn_answer).getVisibility());

		java.io.File cached = new java.io.File(cn.teltaren.xxt.manager.FileManager.getAudioCachePath(detail), "question_voice.mp3");
		// The shadow media player plays only sources registered in advance; this one lasts 5000 ms
		// and starts without delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(detail, android.net.Uri.fromFile(cached)),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
		android.widget.ImageView voice = (android.widget.ImageView) detail.findViewById(R.id.ask_reply_detail_question_audio_icon);
		voice.performClick();
		// The icon switches to an AnimationDrawable once playback starts, which also means the
		// voice file was downloaded to the cache path checked next.
		TestBackend.await(() -> voice.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
		assertEquals("ID3 voice", new String(java.nio.file.Files.readAllBytes(cached.toPath())));

		detail.findViewById(R.id.ask_reply_detail_question_thumb).performClick();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** The activity that the given one started next, built and shown. */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
		android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		// Compares the started component's class name before building the activity, so a wrong
		// screen fails here rather than later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void touch(View v, int action) {
		// The event has down time 0, event time 0, x 0, y 0 and no meta state; only the action
		// matters to the voice button.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void parentAsksWithAPictureAndAVoiceNote() throws Exception {
		Backend backend = loggedIn("13800000002", "parent123", 21, 2);
		AskReplyListAcitivity activity = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
		TestBackend.await(() -> !rows(list(activity, R.id.ask_reply_list)).isEmpty());
		activity.findViewById(R.id.ask_reply_list_btn_add).performClick();
		TestBackend.await(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		ChooseGradeActivity grades = next(activity, ChooseGradeActivity.class);
		TestBackend.await(() -> rows(list(grades, R.id.ask_reply_list)).size() == 6);
		// With the header at position 0, position 4 is the fourth grade row, which the request
		// later reports as gradeId 4.
		list(grades, R.id.ask_reply_list).performItemClick(null, 4, 0);
		ChooseSubjectActivity subjects = next(grades, ChooseSubjectActivity.class);
		TestBackend.await(() -> rows(list(subjects, R.id.ask_reply_list)).size() == 3);
		// Likewise, position 3 is the third subject, sent as subjectId 3.
		list(subjects, R.id.ask_reply_list).performItemClick(null, 3, 0);
		AskQuestionActivity ask = next(subjects, AskQuestionActivity.class);

		java.io.File picture = new java.io.File(AccountTestSupport.app().getCacheDir(), "picked.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			// A 40 by 40 PNG is written to the cache so that the picker result below points at a
			// real image file.
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ask.findViewById(R.id.btn_add_pic).performClick();
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(ask);
		// receiveResult hands AskQuestionActivity the picker's answer directly, with the file's
		// path in the imagePath extra.
		shadow.receiveResult(shadow.getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("imagePath", picture.getPath()));
		// The recorder writes its file where RecordUtil points it; the stand-in recorder writes none.
		java.nio.file.Files.write(new java.io.File(cn.teltaren.xxt.manager.FileManager.getAudioCachePath(ask),
				"xxtTemp_.mp3").toPath(), "recorded".getBytes());
		touch(ask.findViewById(R.id.btn_add_voice), android.view.MotionEvent.ACTION_DOWN);
		// A press followed by a release records one voice note.
		touch(ask.findViewById(R.id.btn_add_voice), android.view.MotionEvent.ACTION_UP);
		((TextView) ask.findViewById(R.id.message_ed_content)).setText("分数怎么比大小？");
		ask.findViewById(R.id.btn_send).performClick();

		TestBackend.await(() -> ask.isFinishing());
		com.google.gson.JsonObject sent = backend.lastRequest("10083");
		assertEquals("分数怎么比大小？", sent.get("content").getAsString());
		assertEquals(4, sent.get("gradeId").getAsInt());
		assertEquals(3, sent.get("subjectId").getAsInt());
		// The audio URL the question carries must serve back exactly the bytes written to the
		// temporary recording.
		assertEquals("recorded", TestFiles.fetch(sent.getAsJsonObject("audio").get("url").getAsString()));
		assertTrue(sent.getAsJsonObject("image").get("thumb").getAsString().contains("/files/"));
		assertEquals("发送成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentShortcutsOpenTheirScreens() throws Exception {
		loggedIn("13800000002", "parent123", 21, 2);
		cn.teltaren.xxt.ui.message.MessageParentActivity screen = Robolectric
				.buildActivity(cn.teltaren.xxt.ui.message.MessageParentActivity.class).setup().get();
		((GridView) screen.findViewById(R.id.teacher_gridView1)).performItemClick(null, 3, 3);
		cn.teltaren.xxt.ui.message.MessageParentMoreActivity more = next(screen,
				cn.teltaren.xxt.ui.message.MessageParentMoreActivity.class);
		// One second of virtual time lets the grid of the more screen fill before it is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		GridView all = (GridView) more.findViewById(R.id.message_more_grid);
		java.util.List<String> opened = new java.util.ArrayList<String>();
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			all.performItemClick(null, i, i);
			// getNextStartedActivity also removes the intent it returns, so each click's intent is
			// read exactly once; items that start nothing add nothing.
			android.content.Intent next = org.robolectric.Shadows.shadowOf(more).getNextStartedActivity();
			if (next != null) opened.add(next.getComponent().getClassName());
		}
		for (Class<?> shortcut : new Class<?>[] {AskReplyListAcitivity.class, cn.teltaren.xxt.ui.nav.twodimensionalcode.TwoDimensionalCodeSelect.class,
				cn.teltaren.xxt.ui.nav.exam.ExamListActivity.class, cn.teltaren.xxt.ui.nav.attendance.QTAttendanceActivity.class,
				cn.teltaren.xxt.ui.nav.schedule.ScheduleActivity.class, cn.teltaren.xxt.ui.nav.onlineservice.QTOnlineServiceListActivity.class}) {
			// The message prints everything that was opened, so a missing shortcut is easy to
			// spot.
			assertTrue(opened.toString(), opened.contains(shortcut.getName()));
		}
	}

	@Test
	public void emptyTextIsRefusedAndAnAskerKeepsTheGradeAndSeesOwnQuestions() throws Exception {
		// User 22 is used here, so the own-question checks below see only what this test sends.
		Backend backend = loggedIn("13800000002", "parent123", 22, 2);
		cn.teltaren.xxt.db.bean.Subject chinese = new cn.teltaren.xxt.db.bean.Subject();
		chinese.setId(1);
		chinese.setName("语文");
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, new android.content.Intent()
				.putExtra("PARAM_MODE", 1).putExtra("PARAM_SUBJECT", chinese).putExtra("PARAM_GRADE_ID", 2)).setup().get();
		// The number of requests before sending shows that the empty send makes no request at all.
		int requests = backend.received.size();
		ask.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(requests, backend.received.size());
		((TextView) ask.findViewById(R.id.message_ed_content)).setText("拼音怎么拼？");
		ask.findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> ask.isFinishing());

		AskReplyListAcitivity activity = Robolectric.buildActivity(AskReplyListAcitivity.class).setup().get();
		ListView list = list(activity, R.id.ask_reply_list);
		// At least three rows are expected once the new question has joined the list.
		TestBackend.await(() -> rows(list).size() >= 3);
		activity.findViewById(R.id.ask_reply_list_btn_add).performClick();
		TestBackend.await(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		android.content.Intent choose = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseSubjectActivity.class.getName(), choose.getComponent().getClassName());
		// After asking in grade 2, the add button skips the grade chooser and passes grade 2
		// straight to the subject chooser.
		assertEquals(2, choose.getIntExtra("PARAM_GRADE_ID", 0));

		activity.findViewById(R.id.ask_reply_list_my_top_bar).performClick();
		// The own-questions bar sends questioner 0 and must leave exactly one row, the question
		// sent above.
		TestBackend.await(() -> backend.lastRequest("10081").get("questioner").getAsInt() == 0 && rows(list).size() == 1);
		assertEquals("拼音怎么拼？", ((AskReplyListItem) rows(list).get(0)).getContent());
		assertEquals(View.GONE, activity.findViewById(R.id.ask_reply_list_select_bar).getVisibility());
	}

	static class TestFiles {
		/**
		 * The same URL read as SchoolTestLogin.fetch: the whole body is decoded as UTF-8 and the
		 * stream is closed afterwards.
		 */
		static String fetch(String url) throws Exception {
			try (java.io.InputStream in = new java.net.URL(url).openStream()) {
				return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			}
		}
	}
}
