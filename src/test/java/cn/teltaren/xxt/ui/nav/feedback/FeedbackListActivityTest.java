/*
 * Drives the feedback flow as a teacher. The settings screen opens the feedback list, the list's
 * add button starts the send screen for a result, and that result is handed back so the list
 * reloads. Each screen is built from the intent the previous one started, so the steps must run in
 * this order. The backend keeps each request body it receives, and the test reads these to check
 * what the app sent.
 */
package cn.teltaren.xxt.ui.nav.feedback;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;
import cn.teltaren.xxt.ui.setting.SettingActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

	@Test
	public void teacherSendsFeedbackFromSettingsAndSeesItListed() throws Exception {
		Backend backend = TestBackend.get();
		SchoolTestLogin.login("13800000001", "teacher123", 1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_feedback).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedbackListActivity.class.getName(), next.getComponent().getClassName());

		FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class, next).setup().get();
		// The list loads asynchronously. The loading layout turning GONE marks the first reply, so
		// the row count read next is a settled baseline.
		TestBackend.await(() -> list.findViewById(R.id.refresh_loading_layout).getVisibility() == View.GONE);
		ListAdapter rows = SchoolTestLogin.rows((PullToRefreshListView) list.findViewById(R.id.feedback_list));
		int before = rows.getCount();
		list.findViewById(R.id.feedback_list_btn_add).performClick();
		// The screen is started for a result, so this same intent is needed later to route the
		// send screen's result back to the list.
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();

		FeedbackActivity send = Robolectric.buildActivity(FeedbackActivity.class, open.intent).setup().get();
		send.findViewById(R.id.feedback_btn_send).performClick();
		// Sending with empty content only shows this toast and keeps the screen open, which is why
		// the real send below can reuse the same activity.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.message_ed_content)).setText("希望增加夜间模式");
		send.findViewById(R.id.feedback_btn_send).performClick();
		TestBackend.await(send::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The appId in the body the backend recorded under 10092 must equal the application
		// package that R belongs to.
		assertEquals("cn.teltaren.xxt.jiezhangjz", backend.lastRequest("10092").get("appId").getAsString());

		// The two activities were built separately, so the send screen's result code and intent
		// are passed to the list by hand. This is what starts the reload.
		shadowOf(list).receiveResult(open.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// The count grows by exactly one, and row 0 holds the newest entry with the
		// not-yet-answered label.
		TestBackend.await(() -> rows.getCount() == before + 1);
		View first = rows.getView(0, null, null);
		assertEquals("希望增加夜间模式", ((TextView) first.findViewById(R.id.feedback_list_content)).getText().toString());
		assertEquals("未有回复", ((TextView) first.findViewById(R.id.feedback_list_answer)).getText().toString());
	}
}
