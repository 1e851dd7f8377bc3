/*
 * A parent leaves a message. The list starts the leave-message screen for a result, that screen
 * validates and sends, and its result code and intent are handed back by hand so the list reloads
 * from the first page with the new message on top. The backend's recorded request bodies show the
 * reply flag and the page asked for.
 */
package cn.teltaren.xxt.ui.nav.onlineservice;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QTOnlineServiceListActivityTest {

	@Test
	public void parentLeavesAMessageAndTheListReloads() throws Exception {
		Backend backend = TestBackend.get();
		// The role code is granted before login so the parent may use this screen.
		backend.grantRoleCode(22, 2, "YingYongV2");
		SchoolTestLogin.login("13800000002", "parent123", 22);
		QTOnlineServiceListActivity list = Robolectric.buildActivity(QTOnlineServiceListActivity.class).setup().get();
		// The loading layout turns GONE once the first reply is shown, so the count taken next is
		// a settled baseline.
		TestBackend.await(() -> list.findViewById(R.id.refresh_loading_layout).getVisibility() == View.GONE);
		ListAdapter rows = SchoolTestLogin.rows((PullToRefreshListView) list.findViewById(R.id.online_service_list));
		int before = rows.getCount();

		list.findViewById(R.id.online_service_iv_add).performClick();
		// The intent is kept so the result can be routed back to the list later.
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		QTLeaveMessageActivity leave = Robolectric.buildActivity(QTLeaveMessageActivity.class, open.intent).setup().get();
		leave.findViewById(R.id.send_btn).performClick();
		// An empty message is refused with a toast and the screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) leave.findViewById(R.id.olwork_new_message_inputbox)).setText("请问下周几点放学？");
		((CheckBox) leave.findViewById(R.id.olwork_new_message_call_back)).setChecked(true);
		leave.findViewById(R.id.send_btn).performClick();
		TestBackend.await(leave::isFinishing);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		// The checked call-back box is sent as isNeedReply 1.
		assertEquals(1, backend.lastRequest("10202").get("isNeedReply").getAsInt());
		assertEquals(QTOnlineServiceListActivity.LEAVE_MESSAGE_RESULTCODE, shadowOf(leave).getResultCode());
		// The result carries an intent, not only a code, and both are forwarded to the list below.
		assertNotNull(shadowOf(leave).getResultIntent());

		// Handing the result back is what makes the list reload.
		shadowOf(list).receiveResult(open.intent, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
		TestBackend.await(() -> rows.getCount() == before + 1);
		View first = rows.getView(0, null, null);
		assertEquals("请问下周几点放学？", ((TextView) first.findViewById(R.id.online_service_tv_content)).getText().toString());
		// The reload asks for page 1, so the new message comes first.
		assertTrue(backend.lastRequest("10201").get("page").getAsInt() == 1);
	}
}
