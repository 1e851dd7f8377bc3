/*
 * Starts the launch activity against the test backend and waits for its registration cmd 100110.
 * It then lets three seconds of main-looper time pass, so the login screen it opens can be built
 * and checked.
 */
package cn.teltaren.xxt;

import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import cn.teltaren.xxt.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

	@Test
	public void startRegistersTheClientAndOpensLogin() {
		Backend backend = TestBackend.get();
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();

		TestBackend.await(() -> backend.lastRequest("100110") != null);
		// Only the "*" separator of the screen size is checked, not its numbers.
		assertTrue(backend.lastRequest("100110").get("screenSize").getAsString().contains("*"));
		assertNotNull(backend.lastRequest("100110").get("model"));

		// The next activity is read only after three seconds of looper time, so a start posted
		// with a delay up to that long is caught.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(cn.teltaren.xxt.jiezhangjz.R.id.login_btn));
	}
}
