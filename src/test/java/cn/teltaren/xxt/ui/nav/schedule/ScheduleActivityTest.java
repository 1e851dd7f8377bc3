/*
 * Checks which weekday and class the schedule screen asks for, first for today and then after a
 * day button is tapped. The backend records each request body, so the test reads the weekDay,
 * classId and userId that were sent. todayForApi converts the calendar's weekday to the API's
 * numbering so it can be compared with the request.
 */
package cn.teltaren.xxt.ui.nav.schedule;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	/** Today as the API counts weekdays: Monday 1 … Sunday 7. */
	static int todayForApi() {
		// Calendar counts Sunday as 1 through Saturday as 7. For Monday, 2 gives (2+5)%7+1 = 1.
		// For Sunday, 1 gives 6+1 = 7. For Saturday, 7 gives 5+1 = 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	/**
	 * This builds a fresh row view from the adapter and reads its course label.
	 */
	static String course(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.schedule_list_course)).getText().toString();
	}

	@Test
	public void parentSeesTodayThenWednesday() throws Exception {
		Backend backend = TestBackend.get();
		backend.grantRoleCode(21, 2, "YingYongV2");
		SchoolTestLogin.login("13800000002", "parent123", 21);
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		TextView hint = (TextView) activity.findViewById(R.id.no_message_txt);
		// Either the empty hint or the full hint means the first load has finished, whatever
		// today's schedule holds.
		TestBackend.await(() -> hint.getText().toString().equals(activity.getString(R.string.load_empty))
				|| hint.getText().toString().equals(activity.getString(R.string.load_full)));
		assertEquals(todayForApi(), backend.lastRequest("10131").get("weekDay").getAsInt());

		activity.findViewById(R.id.schedule_day_btn_webnesday).performClick();
		ListView list = (ListView) activity.findViewById(R.id.schedule_listview);
		// The wait covers both the row count and the first course, because the list may still hold
		// today's rows until Wednesday's reply arrives.
		TestBackend.await(() -> list.getAdapter().getCount() == 7 && course(list, 0).equals("科学"));
		assertEquals(3, backend.lastRequest("10131").get("weekDay").getAsInt());
		// Parent 21's child is in class 301.
		assertEquals(301, backend.lastRequest("10131").get("classId").getAsInt());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("08:00 - 08:45", ((TextView) first.findViewById(R.id.schedule_list_time)).getText().toString());
	}

	@Test
	public void teacherGetsTodayOfTheFirstClassTab() throws Exception {
		Backend backend = TestBackend.get();
		SchoolTestLogin.login("13800000001", "teacher123", 1);
		Robolectric.buildActivity(ScheduleActivity.class).setup();
		// The wait holds until a request from this teacher appears, so a body left by an earlier
		// login cannot be read by mistake.
		TestBackend.await(() -> backend.lastRequest("10131").get("userId").getAsInt() == 1);
		assertEquals(todayForApi(), backend.lastRequest("10131").get("weekDay").getAsInt());
		// The teacher's request uses class 301, the class of the first tab.
		assertEquals(301, backend.lastRequest("10131").get("classId").getAsInt());
	}
}
