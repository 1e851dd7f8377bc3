/*
 * Walks the SMS sign-up path from the login screen through name entry and the city, school, class
 * and package lists, all served by the test backend. It then checks the text message the app sends
 * and the screens shown once its sent report fires. pick and position find a list row by the name
 * of its OpenBussinessItem and tap it, waiting first because each list fills only after a backend
 * reply. smsService has to run before the send button is pressed, because it registers the ISms
 * binder that SmsManager needs. Each screen is opened from the intent the previous screen started,
 * so the steps only work in the order written.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.OpenBussinessItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.openbusiness.OpenBusinessGetSmsModelActivity;
import cn.teltaren.xxt.ui.openbusiness.OpenBusinessInputNameActivity;
import cn.teltaren.xxt.ui.openbusiness.OpenBusinessSmsFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static cn.teltaren.xxt.ui.login.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenBusinessTest {

	/** Waits for the list to fill, then taps the row with that name. */
	private static Intent pick(Activity screen, int listId, String name) {
		ListView list = screen.findViewById(listId);
		// The adapter fills after the backend answers, so tapping before the wait could see index
		// -1 or a row from an earlier state.
		TestBackend.await(() -> position(list, name) >= 0);
		// position is computed a second time because the wait only proves that a matching row
		// exists, not where it is.
		shadowOf(list).performItemClick(position(list, name));
		return next();
	}

	/**
	 * Scans from the top and returns the first row whose name matches, so a duplicate name always
	 * resolves to the earliest row. It returns -1 when nothing matches. Every item is cast to
	 * OpenBussinessItem, so an adapter holding any other type throws ClassCastException.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((OpenBussinessItem) list.getAdapter().getItem(i)).getName())) return i;
		}
		return -1;
	}

	/** Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription: a phone with one SIM. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void smsService() {
		try {
			// The interface is found by name through reflection, so a missing class fails the test
			// at setup as an IllegalStateException.
			Class iSms = Class.forName("com.android.internal.telephony.ISms");
			// The proxy answers every call by its return type. asBinder gets a new Binder, int
			// methods return 1, boolean methods return false, and everything else returns null. A
			// subscription query therefore reads 1, which matches the single-SIM phone described
			// above.
			Object sim = java.lang.reflect.Proxy.newProxyInstance(iSms.getClassLoader(), new Class[] { iSms },
					(proxy, method, args) -> method.getName().equals("asBinder") ? new android.os.Binder()
							: method.getReturnType() == int.class ? 1
							: method.getReturnType() == boolean.class ? false : null);
			// The proxy is registered under the "isms" service name, which is where the service
			// manager lookup finds it.
			ShadowServiceManager.addBinderService("isms", iSms, (android.os.IInterface) sim);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void childIsSignedUpBySmsFromTheLoginScreen() {
		Backend backend = backend();
		smsService();
		Activity login = start();
		login.findViewById(R.id.login_open_business).performClick();
		Activity open = open(next());
		open.findViewById(R.id.open_business_open_button).performClick();
		OpenBusinessInputNameActivity name = open(next());
		// Pressing next with the name field empty must start no activity, and assertNull checks
		// that nothing was queued.
		name.findViewById(R.id.open_business_input_name_next_btn).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		type(name, R.id.open_business_input_name_edittext, "李小明");
		name.findViewById(R.id.open_business_input_name_next_btn).performClick();

		Activity city = open(next());
		ListView cities = city.findViewById(R.id.open_business_select_city_list);
		// Waits for exactly four cities, then pins the first and the fourth so that a change in
		// order or content fails here.
		TestBackend.await(() -> cities.getAdapter().getCount() == 4);
		assertEquals("北京", ((OpenBussinessItem) cities.getAdapter().getItem(0)).getName());
		assertEquals("无锡", ((OpenBussinessItem) cities.getAdapter().getItem(3)).getName());
		Activity school = open(pick(city, R.id.open_business_select_city_list, "杭州"));
		type(school, R.id.open_business_input_school_edittext, "城南");
		Activity classes = open(pick(school, R.id.open_business_select_school_list, "城南实验小学"));
		// The request logged under 10017 is made while the schools are looked up, and it must
		// carry the abbreviation of the city picked two steps earlier.
		assertEquals("hz", backend.lastRequest("10017").get("areaAbb").getAsString());
		Activity business = open(pick(classes, R.id.open_business_select_class_list, "三年级一班"));
		OpenBusinessGetSmsModelActivity model = open(pick(business, R.id.open_business_select_business_list, "家校互动包"));
		// The header joins city and school with no gap, then adds the class after a single space.
		assertEquals("杭州城南实验小学 三年级一班", ((TextView) model.findViewById(R.id.open_business_getsms_model_school_text)).getText().toString());

		TextView content = model.findViewById(R.id.open_business_getsms_model_content_text);
		// The SMS body arrives from the backend after the screen opens, so the open button is
		// pressed only once the text is non-empty.
		TestBackend.await(() -> content.getText().length() > 0);
		model.findViewById(R.id.open_business_getsms_model_open_button).performClick();
		// ShadowSmsManager keeps the arguments of the last sendTextMessage call, so this also
		// proves that the message went through SmsManager.getDefault.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10690000100", sms.getDestinationAddress());
		// The sent body is the backend's template followed by the child's name typed on the name
		// screen.
		assertEquals("KT JXHD 301 李小明", sms.getText());

		try {
			// Firing the sent PendingIntent with RESULT_OK imitates a successful send. The looper
			// idle that follows runs the receiver, which shows the toast and starts the finish
			// screen.
			sms.getSentIntent().send(Activity.RESULT_OK);
		} catch (android.app.PendingIntent.CanceledException e) {
			// A cancelled PendingIntent is turned into a test failure instead of a checked
			// exception.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		Activity finish = open(next());
		assertEquals(OpenBusinessSmsFinishActivity.class, finish.getClass());
		finish.findViewById(R.id.open_business_sms_finish_return_button).performClick();
		// The return button on the finish screen must lead straight back to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}
}
