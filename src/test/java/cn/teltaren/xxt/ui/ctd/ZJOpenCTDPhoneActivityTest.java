/*
 * Checks ordering a CTD plan through the web page in ZJOpenCTDPhoneActivity. order() runs a native
 * handler the way the page's script would and checks the confirmation dialog before pressing its
 * positive button. The test grants the role code, logs the parent in, and reaches the page from
 * the CTD entry. It then orders a plan that stays unpaid and checks that a second order is
 * blocked. After the backend grants a plan, it orders through a new page and sees CTD enabled. The
 * @After step revokes CTD for user 21, type 2, so that later tests start without it.
 */
package cn.teltaren.xxt.ui.ctd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import backend.Backend;
import backend.ContactsBackendAccess;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.CTDActivityTest;
import cn.teltaren.xxt.ui.contacts.ContactsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZJOpenCTDPhoneActivityTest {

	@After
	public void revoke() {
		ContactsBackendAccess.revokeCtd(TestBackend.get(), 21, 2);
	}

	static void order(ZJOpenCTDPhoneActivity page, String tag) {
		// The handler must show the confirmation dialog; pressing its positive button places the
		// order.
		TestBackend.fromWebView(() -> page.invokeNativeMethodByTag(tag));
		assertEquals("请问您是否需要开通CTD通话功能？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** With the role code and no plan, the CTD entry opens the plan page; an order is recorded unpaid and blocks a second. */
	@Test
	public void parentOrdersAPlanThatStaysUnpaid() {
		Backend backend = ContactsTestSupport.backend();
		backend.grantRoleCode(21, 2, "QunLiaoCtdV2");
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		CTDActivityTest.tapCtd();
		ZJOpenCTDPhoneActivity page = ContactsTestSupport.open(ZJOpenCTDPhoneActivity.class,
				ContactsTestSupport.next(ZJOpenCTDPhoneActivity.class));
		WebView web = (WebView) page.findViewById(R.id.open_ctd_webview);
		// Without a plan, the page loads the CTD index page from the backend's own URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "/mobile/pull/web/ctd/indexCtd?areaAbb=hz"));

		order(page, "/ctd/ctdOpen/two");
		ContactsTestSupport.awaitToast("订购申请已提交，完成支付后开通");
		// The order reaches the backend's butCtd endpoint with type 1.
		assertEquals("1", CTDActivityTest.lastGet(backend, "/mobile/pull/web/ctd/butCtd").get("type").getAsString());
		TestBackend.fromWebView(() -> page.invokeNativeMethodByTag("/ctd/ctdOpen/two"));
		// A repeated order while one is pending is refused at once with a toast.
		assertEquals("您已提交订购，请耐心等待！", ShadowToast.getTextOfLatestToast());
		// Logging in again re-reads the role from the backend, so ctdEnable stays 0 while the
		// order is unpaid.
		assertEquals(0, ContactsTestSupport.login(ContactsTestSupport.PARENT).getCtdEnable());

		backend.grantCtdPlan(21, 2, 1);
		// A fresh page instance is opened after the plan is granted. It is first moved on by a
		// navigation tag, and then the order must bring it to pageIndex 1 with CTD enabled.
		ZJOpenCTDPhoneActivity again = ContactsTestSupport.open(ZJOpenCTDPhoneActivity.class,
				new android.content.Intent(page, ZJOpenCTDPhoneActivity.class));
		TestBackend.fromWebView(() -> again.invokeNativeMethodByTag("/jjzy_tea/gotoNextView/3"));
		order(again, "/ctd/ctdOpen");
		TestBackend.await(() -> again.pageIndex == 1);
		assertEquals(1, ContactsTestSupport.login(ContactsTestSupport.PARENT).getCtdEnable());
	}
}
