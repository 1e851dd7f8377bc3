/*
 * Tests the attendance screen and its door-video player against the test backend. For a parent,
 * choosing a date sends request 51001 and fills a list whose rows open SystemMainPlayer with the
 * door, the device and the time. An empty day shows a hint, and a camera the backend does not know
 * leaves the video unset. For a teacher, the screen instead loads a web page keyed by user id and
 * class.
 */
package cn.teltaren.xxt.ui.nav.attendance;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;

import com.elvivik.school.demo.SystemMainPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.teltaren.xxt.ui.nav.SchoolTestLogin.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QTAttendanceActivityTest {

	@Test
	public void parentPicksADateAndPlaysTheDoorVideo() throws Exception {
		Backend backend = TestBackend.get();
		backend.grantRoleCode(21, 2, "YingYongV2");
		SchoolTestLogin.login("13800000002", "parent123", 21);
		QTAttendanceActivity activity = Robolectric.buildActivity(QTAttendanceActivity.class).setup().get();
		// The screen's first load ends when its loading layout is hidden, so the date change below
		// does not overlap it.
		TestBackend.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

		activity.findViewById(R.id.attendace_date_choose).performClick();
		((DatePicker) activity.findViewById(R.id.attendace_datepicker)).updateDate(2024, 4, 6);
		activity.findViewById(R.id.datepicker_ok).performClick();
		ListView list = (ListView) activity.findViewById(R.id.attendance_listview);
		TestBackend.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("2024-5-6", backend.lastRequest("51001").get("dateTime").getAsString());
		// Building row 0 through the adapter reads its text without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李明", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		assertEquals("2024-05-06 07:41:00", ((TextView) row.findViewById(R.id.check_date)).getText().toString());

		row.findViewById(R.id.video_play).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(SystemMainPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals("入", video.getStringExtra("door"));
		assertEquals("door-301-in", video.getStringExtra("deviceid"));
		// Only the length of the time extra is checked, ten characters, the same length as the
		// time value the next test builds by hand.
		assertEquals(10, video.getStringExtra("time").length());

		SystemMainPlayer player = Robolectric.buildActivity(SystemMainPlayer.class, video).setup().get();
		VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
		TestBackend.await(() -> shadowOf(videoView).getVideoURIString() != null);
		// The player builds the video address from the device id: for door-301-in the file is
		// camera_door-301-in.mp4, and fetching it returns the backend's marker text.
		assertEquals(backend.url() + "/files/camera_door-301-in.mp4", shadowOf(videoView).getVideoURIString());
		assertEquals("camera door-301-in", fetch(shadowOf(videoView).getVideoURIString()));
	}

	@Test
	public void aDayOffShowsTheEmptyHintAndAnUnknownCameraPlaysNothing() throws Exception {
		Backend backend = TestBackend.get();
		backend.grantRoleCode(22, 2, "YingYongV2");
		SchoolTestLogin.login("13800000002", "parent123", 22);
		QTAttendanceActivity activity = Robolectric.buildActivity(QTAttendanceActivity.class).setup().get();
		TestBackend.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		((DatePicker) activity.findViewById(R.id.attendace_datepicker)).updateDate(2024, 4, 4);
		activity.findViewById(R.id.datepicker_ok).performClick();
		// Both the first load and the date load end by hiding the loading layout, so the two waits
		// match the two requests.
		TestBackend.await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals("2024-5-4", backend.lastRequest("51001").get("dateTime").getAsString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_message_layout).getVisibility());

		// The intent is built by hand with a device the backend has no video for, so the player
		// must fail without a list row.
		Intent video = new Intent(activity, SystemMainPlayer.class).putExtra("door", "出").putExtra("deviceid", "door-9-out")
				.putExtra("time", "1714977660");
		SystemMainPlayer player = Robolectric.buildActivity(SystemMainPlayer.class, video).setup().get();
		TextView tip = (TextView) player.findViewById(R.id.loading_tip);
		TestBackend.await(() -> tip.getText().toString().equals("视频播放失败"));
		// A failed lookup leaves the video view without any URI.
		assertEquals(null, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void teacherSeesTheAttendancePage() throws Exception {
		// No role code is granted here; the teacher's screen loads a web page instead of the list.
		Backend backend = TestBackend.get();
		SchoolTestLogin.login("13800000001", "teacher123", 1);
		QTAttendanceActivity activity = Robolectric.buildActivity(QTAttendanceActivity.class).setup().get();

		String url = shadowOf((WebView) activity.findViewById(R.id.attendance_webview)).getLastLoadedUrl();
		// Only the prefix is compared, because further query parameters may follow userId=1.
		assertTrue(url, url.startsWith(backend.url() + "/mobile/pull/webapp/attend/list?areaAbb=hz&userId=1"));
		assertEquals("王老师", activity.getParma("userName"));
		String page = fetch(url + "&date=2026-12-14&classId=302");
		// Class 302 on that date must list one student and leave out the other, which shows the
		// page filters by class.
		assertTrue(page, page.contains("<p>2026-12-14</p>") && page.contains("李红") && !page.contains("李明"));
	}
}
