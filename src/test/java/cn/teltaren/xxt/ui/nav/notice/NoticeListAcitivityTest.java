/*
 * Covers class notices. A teacher posts them, parents read them with a validity label, and the
 * publish screen checks its title, content and date rules before sending. The helpers build date
 * strings relative to today, return the list's inner ListView, find a row by title, and drive the
 * date picker dialog. The session and grid helpers come from the homework test, so notices are
 * posted as the teacher before the test switches to a parent.
 */
package cn.teltaren.xxt.ui.nav.notice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.db.dao.NoticeDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.NoticeApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.message.MessageParentActivity;
import cn.teltaren.xxt.ui.message.MessageTeacherActivity;
import cn.teltaren.xxt.ui.nav.homework.HomeworkListActivityTest;
import cn.teltaren.xxt.ui.popup.SendMsgPopup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeListAcitivityTest {

	/**
	 * For example, -3 gives the date three days before today. The pattern yyyy-MM-dd matches both
	 * the dates the backend is sent and the label text.
	 */
	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static ListView rows(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.notice_list_view)).getRefreshableView();
	}

	/** The row view of the notice with that title, or null. */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Notice items are checked, which skips header and footer positions. The row view
			// is built fresh from the adapter, so it reflects the current data.
			if (item instanceof Notice && title.equals(((Notice) item).getTitle())) return list.getAdapter().getView(i, null, list);
		}
		return null;
	}

	@Test
	public void parentSeesClassNoticesWithTheirValidity() throws Exception {
		HomeworkListActivityTest.teacher();
		android.content.Context app = RuntimeEnvironment.getApplication();
		// This notice runs from today to five days ahead, so it is still valid.
		HttpManager.jsonParse(NoticeApi.noticeRequest(app, day(0), day(5), 301, "春游通知", "周五春游"), BaseResponse.class);
		// This notice's dates are fixed in the past, so it is always expired.
		HttpManager.jsonParse(NoticeApi.noticeRequest(app, "2020-01-01", "2020-01-10", 301, "旧通知", "已结束"), BaseResponse.class);
		int parent = HomeworkListActivityTest.parent(21).getUserId();

		NoticeListAcitivity screen = HomeworkListActivityTest.open(NoticeListAcitivity.class,
				HomeworkListActivityTest.fromGrid(MessageParentActivity.class, 0), R.id.notice_list_view);
		View valid = row(rows(screen), "春游通知");
		// A valid notice shows its end date after the label and keeps the validity marker visible.
		assertEquals("有效期至:" + day(5), ((TextView) valid.findViewById(R.id.notice_list_item_time)).getText().toString());
		assertEquals(View.VISIBLE, valid.findViewById(R.id.notice_list_item_valid).getVisibility());
		View old = row(rows(screen), "旧通知");
		assertEquals("已过期", ((TextView) old.findViewById(R.id.notice_list_item_time)).getText().toString());
		// An expired notice hides the marker with INVISIBLE, not GONE, so the row keeps its
		// layout.
		assertEquals(View.INVISIBLE, old.findViewById(R.id.notice_list_item_valid).getVisibility());
		// At least two notices are cached for the parent. More may be present, so the count is not
		// exact.
		assertTrue(new NoticeDao(screen).queryCount(parent, 2) >= 2);
		// Parents get no button for new notices.
		assertEquals(View.GONE, screen.findViewById(R.id.notice_list_btn_new).getVisibility());
	}

	@Test
	public void teacherPublishesANoticeThatTheClassParentsSee() {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		NoticeListAcitivity list = HomeworkListActivityTest.open(NoticeListAcitivity.class,
				HomeworkListActivityTest.fromGrid(MessageTeacherActivity.class, 1), R.id.notice_list_view);
		list.findViewById(R.id.notice_list_btn_new).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		PublishNoticeAcitivity screen = Robolectric.buildActivity(PublishNoticeAcitivity.class, next).setup().get();
		final Spinner classes = (Spinner) screen.findViewById(R.id.notice_send_spinner);
		// The class spinner fills asynchronously, and selecting position 1 chooses class 302.
		TestBackend.await(() -> classes.getCount() == 2);
		classes.setSelection(1);
		// The selection callback is posted, so the looper is idled before the send reads the
		// spinner.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.notice_send_title)).setText("家长会");
		((EditText) screen.findViewById(R.id.notice_send_edit_content)).setText("周六上午九点");
		screen.findViewById(R.id.notice_send_btn_send).performClick();

		TestBackend.await(() -> screen.isFinishing());
		JsonObject sent = backend.lastRequest("10052");
		assertEquals(302, sent.get("classId").getAsInt());
		// No date was picked, so the screen sends its defaults: today as the start and ten days
		// ahead as the end.
		assertEquals(day(0), sent.get("startDate").getAsString());
		assertEquals(day(10), sent.get("endDate").getAsString());
		// The list reloads when it receives the result, and null data is enough for that.
		shadowOf(list).receiveResult(next, shadowOf(screen).getResultCode(), null);
		TestBackend.await(() -> row(rows(list), "家长会") != null);

		// Parent 22's child is in class 302, the class just chosen.
		HomeworkListActivityTest.parent(22);
		NoticeListAcitivity parentList = HomeworkListActivityTest.open(NoticeListAcitivity.class,
				HomeworkListActivityTest.fromGrid(MessageParentActivity.class, 0), R.id.notice_list_view);
		assertNotNull(row(rows(parentList), "家长会"));
	}

	@Test
	public void publishKeepsItsDateAndTitleRules() {
		Backend backend = TestBackend.get();
		HomeworkListActivityTest.teacher();
		SendMsgPopup popup = Robolectric.buildActivity(SendMsgPopup.class).setup().get();
		popup.findViewById(R.id.add_notice).performClick();
		PublishNoticeAcitivity screen = Robolectric.buildActivity(PublishNoticeAcitivity.class,
				shadowOf(popup).getNextStartedActivity()).setup().get();
		final Spinner classes = (Spinner) screen.findViewById(R.id.notice_send_spinner);
		TestBackend.await(() -> classes.getCount() == 2);
		JsonObject before = backend.lastRequest("10052");

		// Empty title and content are refused first, with their own toast.
		screen.findViewById(R.id.notice_send_btn_send).performClick();
		assertEquals("必须填写标题和内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.notice_send_title)).setText("运动会");
		((EditText) screen.findViewById(R.id.notice_send_edit_content)).setText("下周一");

		// The end is set to yesterday while the start is still today, so the start falls after the
		// end.
		pick(screen, R.id.notice_send_check_btn_end, -1);
		screen.findViewById(R.id.notice_send_btn_send).performClick();
		assertEquals("起始时间不得在结束时间之后", ShadowToast.getTextOfLatestToast());

		// With the start three days back and the end yesterday, the order is fine, but the start
		// now lies before today.
		pick(screen, R.id.notice_send_check_btn_start, -3);
		screen.findViewById(R.id.notice_send_btn_send).performClick();
		assertEquals("起始时间不得早于今天", ShadowToast.getTextOfLatestToast());
		// The start label shows the picked date, which proves the picker changed the field even
		// though sending was refused.
		assertEquals(day(-3), ((TextView) screen.findViewById(R.id.notice_send_time_start)).getText().toString());
		// None of the refused sends reached the backend.
		assertSame(before, backend.lastRequest("10052"));
	}

	/** Opens the start or end date picker and sets the day that many days from today. */
	static void pick(Activity screen, int button, int fromToday) {
		screen.findViewById(button).performClick();
		// The button opens the dialog, and the latest dialog shown is taken to be it.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		// Calendar.MONTH is zero-based, and so is DatePickerDialog's month, so the value is passed
		// unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		// Clicking the positive button runs the screen's date-set listener, as a user's confirm
		// would.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
