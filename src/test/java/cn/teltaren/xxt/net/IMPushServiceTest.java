/*
 * Checks the push service end to end. A teacher sends a chat to parent 22, the parent's main
 * screen is opened, and the push service runs until that chat sits in the parent's chat history.
 * awaitPushedChat shortens the service's static SLEEP_TIME by reflection and restores it
 * afterwards. It also stops the service and the screen so no turn outlives the test.
 */
package cn.teltaren.xxt.net;

import android.app.Application;
import android.content.Intent;

import backend.AccountBackendAccess;
import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.message.MessagesLogin;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMPushServiceTest {

	@Test
	public void theMainScreenStartsPushAndAPushedChatIsStored() throws Exception {
		Backend backend = TestBackend.get();
		MessagesLogin.teacher();
		IMServiceTest.chat(22, 2, "推送：明天停课");

		MessagesLogin.as(MessagesLogin.PARENT, "parent123", 22);
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainFrameworkActivity> main = Robolectric.buildActivity(MainFrameworkActivity.class).setup();
		Intent start = null;
		// Drains every service start the main screen made and keeps the last IMPushService intent,
		// which is then used to build the service.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (IMPushService.class.getName().equals(i.getComponent().getClassName())) start = i;
		}
		awaitPushedChat(start, main, "推送：明天停课");
		JsonObject poll = null;
		for (JsonObject r : backend.receivedSince(0)) {
			if ("/push/get".equals(r.has("path") ? r.get("path").getAsString() : null)) poll = r;
		}
		// The push poll is the last received request with path /push/get; its key joins userId and
		// type, 22 and 2.
		assertEquals("22_2", poll.get("key").getAsString());
	}

	@Test
	public void aPushedChatIsStoredWhenTheSchoolRequestIsRefused() throws Exception {
		Backend backend = TestBackend.get();
		MessagesLogin.teacher();
		IMServiceTest.chat(22, 2, "推送：周五春游");
		MessagesLogin.as(MessagesLogin.PARENT, "parent123", 22);
		ActivityController<MainFrameworkActivity> main = Robolectric.buildActivity(MainFrameworkActivity.class).setup();
		// Sessions end after the screen is up, so school requests are refused while the push still
		// has to deliver; the service is built with no start intent here.
		AccountBackendAccess.expireSessions(backend);
		awaitPushedChat(null, main, "推送：周五春游");
	}

	/** Runs the push service, polling every 50 ms, until parent 22 has stored the chat text; then stops it and the main screen. */
	static void awaitPushedChat(Intent start, ActivityController<MainFrameworkActivity> main, String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field sleep = IMPushService.class.getDeclaredField("SLEEP_TIME");
		sleep.setAccessible(true);
		sleep.setInt(null, 50);
		ServiceController<IMPushService> push = Robolectric.buildService(IMPushService.class, start).create().startCommand(0, 1);
		try {
			TestBackend.await(() -> MessagesLogin.indexOf(new ChatMessageDao(app).queryChatHistory(1, 1, 22, 2, 0), text) >= 0);
		} finally {
			push.destroy();
			main.pause().stop();
			// The 200 ms pause lets a turn under way finish before SLEEP_TIME goes back to 20000
			// ms.
			Thread.sleep(200);
			sleep.setInt(null, 20000);
		}
	}
}
