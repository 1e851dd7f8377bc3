/*
 * Runs IMService turns against the backend with every interval cut to 20 ms and the clock moved
 * into working hours. It then checks what a turn leaves behind: stored chats, broadcasts,
 * notifications, role codes, and the stop after an ended session. The service's SLEEP_TIME and
 * head rates are statics, so @After puts them back, along with the time zone, for other tests.
 */
package cn.teltaren.xxt.net;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.message.MessagesLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

	/**
	 * The zone at construction, restored after each test moves it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ServiceController<IMService> service;

	/** A turn every 20 ms at every rate, inside working hours (the service polls only then). */
	@Before
	public void fastTurnsInWorkingHours() throws Exception {
		sleepTime(20);
		IMService.reSetHeadRate(20, 20, 20);
		IMService.setCurrentHeadRat(IMService.QUICK_RATE);
		int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// Offsets the zone by 12 minus the UTC hour so local time lands near noon: at 20:00 UTC
		// the format gives "GMT-08:00", at 03:00 it gives "GMT+09:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
	}

	@After
	public void stop() throws Exception {
		if (service != null) service.destroy();
		Thread.sleep(300); // the turn under way ends before the next test
		TimeZone.setDefault(zone);
		sleepTime(20000);
		// The rates go back to 20 s, 60 s and 30 min so later tests don't inherit the 20 ms
		// values.
		IMService.reSetHeadRate(20000, 60000, 1800000);
		IMService.setCurrentHeadRat(IMService.QUICK_RATE);
	}

	/**
	 * Writes the static SLEEP_TIME by reflection; null is the receiver because the field is
	 * static.
	 */
	private static void sleepTime(int ms) throws Exception {
		Field sleep = IMService.class.getDeclaredField("SLEEP_TIME");
		sleep.setAccessible(true);
		sleep.setInt(null, ms);
	}

	/**
	 * Sends a chat as whoever is logged in, via cmd 10031 to the contacts URL; messageType 0 is
	 * the only type these tests send.
	 */
	public static void chat(int toId, int toType, String text) {
		Map<String, Object> chat = new HashMap<String, Object>();
		chat.put("messageType", 0);
		chat.put("contactId", toId);
		chat.put("contactType", toType);
		chat.put("content", text);
		MessagesLogin.post(URLHelper.CONTACTS_URL, "10031", chat);
	}

	private Application startAs(int userId) {
		Application app = RuntimeEnvironment.getApplication();
		// Role info is set before the service is created and started; the user type is always 2
		// here.
		IMService.setRoleInfo(app, userId, 2);
		service = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
		return app;
	}

	private static boolean sent(Application app, String action) {
		// Matches on action alone, among every broadcast the application has sent during the test.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void aTurnStoresTheChatBroadcastsAndNotifies() {
		Backend backend = TestBackend.get();
		MessagesLogin.teacher();
		chat(21, 2, "家长会改到周五");
		MessagesLogin.parent();
		Application app = startAs(21);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is the last thing waited for; once it is there, the stored chat, the
		// broadcast and the 20010 request are expected too.
		TestBackend.await(() -> shadowOf(nm).getNotification(IMService.NOTIFICATION_NEW_MESSAGE) != null);

		Notification n = shadowOf(nm).getNotification(IMService.NOTIFICATION_NEW_MESSAGE);
		assertTrue(MessagesLogin.indexOf(new ChatMessageDao(app).queryChatHistory(1, 1, 21, 2, 0), "家长会改到周五") >= 0);
		assertTrue(sent(app, IMService.IM_NEW_MESSAGE_ACTION));
		assertNotNull(backend.lastRequest("20010"));
		assertNotNull(n.tickerText);
	}

	private static Intent broadcast(Application app, String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return i;
		}
		return null;
	}

	@Test
	public void aTurnSignalsNewLettersAndChangedRoleCodes() {
		Backend backend = TestBackend.get();
		MessagesLogin.teacher();
		Map<String, Object> sms = new HashMap<String, Object>();
		sms.put("receiverId", 22);
		sms.put("receiverType", 2);
		sms.put("content", "请查收本周食谱");
		MessagesLogin.post(URLHelper.MESSAGE_URL, "10028", sms);
		MessagesLogin.as(MessagesLogin.PARENT, "parent123", 22);
		// grantRoleCode changes the parent's roles on the backend only, so the RoleDao check below
		// needs the turn to pick up the change.
		backend.grantRoleCode(22, 2, "YingYongV2");
		Application app = startAs(22);
		// Waits for both broadcasts at once, in whatever order they come.
		TestBackend.await(() -> broadcast(app, IMService.PERMISSION_UPDATE_ACTION) != null
				&& broadcast(app, IMService.MAIL_BOX_ACTION) != null);

		assertTrue(broadcast(app, IMService.MAIL_BOX_ACTION).getIntExtra(IMService.MAIL_BOX_NUM, 0) >= 1);
		assertTrue(broadcast(app, IMService.PERMISSION_UPDATE_ACTION).getBooleanExtra("permissionUpdate", false));
		assertTrue(new RoleDao(app).queryById(22, 2).getRoleCode().contains("YingYongV2"));
	}

	@Test
	public void anEndedSessionStopsTheTurnsAndAsksForLoginAgain() {
		MessagesLogin.parent();
		ActivityController<MainFrameworkActivity> main = Robolectric.buildActivity(MainFrameworkActivity.class).setup();
		// Cmd 10012 is posted with no params before the service starts; the test then expects a
		// re-login broadcast and isAlive false.
		MessagesLogin.post(URLHelper.LOGIN_URL, "10012", new HashMap<String, Object>());
		Application app = startAs(21);
		TestBackend.await(() -> broadcast(app, IMService.RE_LOGIN_ACTION) != null);
		main.pause().stop();
		assertFalse(IMService.isAlive);
	}

	@Test
	public void aSecondStartKeepsTheServiceRunningAndNewChatsStillArrive() {
		MessagesLogin.teacher();
		chat(21, 2, "周三下午开放日");
		MessagesLogin.parent();
		Application app = startAs(21);
		// A second start with id 2 must not stop the service, and its turns must still bring in
		// the chat.
		service.startCommand(0, 2);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		TestBackend.await(() -> MessagesLogin.indexOf(new ChatMessageDao(app).queryChatHistory(1, 1, 21, 2, 0), "周三下午开放日") >= 0);
	}
}
