/*
 * Drives the app under Robolectric for the login tests. backend() resets statics that would leak
 * from an earlier test and returns the shared test backend. start() runs the splash activity and
 * opens whatever it launches, and next() and open() turn each queued start intent into a live
 * activity. login(), teacherMain() and settings() chain these steps in that order. next() blocks
 * through TestBackend.await until a start is queued, which is how background requests are waited
 * for, and TestBackendAwait waits the same way for a request the backend has recorded.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.AppStartActivity;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.MainFrameworkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests: a clean start, the login screen, logging in, the next screen. */
public final class AccountTestSupport {

	/** The app's statics outlive a test's Application: clear them, then start the backend. */
	public static Backend backend() {
		// Each field is reached by name through setStatic, so a renamed field fails the setup with
		// IllegalStateException instead of silently skipping the reset.
		setStatic("cn.teltaren.xxt.manager.DBManager", "mDBManagerInstance", null);
		setStatic("cn.teltaren.xxt.db.DBHelper", "mdbHelper", null);
		setStatic("cn.teltaren.xxt.ui.BaseActivity", "appContext", null);
		setStatic("cn.teltaren.xxt.ui.BaseActivity", "currentRole", null);
		setStatic("cn.teltaren.xxt.utils.UIUtil", "reLoginDialog", null);
		// Empties the app's own activity manager, so it holds no activity left from an earlier
		// test.
		AppManager.finishAllActivity();
		return TestBackend.get();
	}

	/**
	 * Sets a static field, private or not, given its class and field name; a null value clears it.
	 * Any lookup or access failure becomes an unchecked IllegalStateException, so callers need no
	 * throws clause.
	 */
	public static void setStatic(String cls, String name, Object value) {
		try {
			Field f = Class.forName(cls).getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The Robolectric Application cast to the app's AppContext; a ClassCastException here means
	 * the test runs with another application class.
	 */
	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** As a new process would: the in-memory role is gone, the saved state stays. */
	public static void forgetRoleInMemory() {
		try {
			Field f = AppContext.class.getDeclaredField("currentRole");
			f.setAccessible(true);
			// The target is app() because currentRole is an instance field on AppContext, unlike
			// the statics reset in backend().
			f.set(app(), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app at AppStartActivity and returns the activity it opens after the splash. */
	public static Activity start() {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		// Advances the main looper's clock by three seconds, so work the splash posts with a delay
		// up to that long runs before next() looks for the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return open(next());
	}

	/** The next activity started (waiting for background requests), removed from the queue. */
	public static Intent next() {
		ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
		// peek leaves the intent queued, so waiting has no side effect; only
		// getNextStartedActivity removes it, and a later call to next() sees the following start.
		TestBackend.await(() -> sa.peekNextStartedActivity() != null);
		return sa.getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The component's class name is turned back into a class. An implicit intent has no
			// component, so it would throw NullPointerException here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, so its views
			// are inflated and ready for findViewById.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets the text directly and sends no key events, so only listeners that react to text changes
	 * see it.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen with the given account; returns the next screen's intent. */
	public static Intent login(LoginActivity login, String account, String password) {
		type(login, R.id.login_editText_personName, account);
		type(login, R.id.login_editText_password, password);
		// The click sends the login; next() then waits for whatever screen the app opens for this
		// account, which can be the main screen, role choice or another login step.
		login.findViewById(R.id.login_btn).performClick();
		return next();
	}

	/** From the app's start, logs the teacher in (auto-login on) and opens the main screen. */
	public static MainFrameworkActivity teacherMain() {
		LoginActivity login = (LoginActivity) start();
		((android.widget.CheckBox) login.findViewById(R.id.login_checkBox_automatic_login)).setChecked(true);
		// With auto-login checked, a later start() with the saved account can bypass the login
		// screen.
		Intent main = login(login, "13800000001", "teacher123");
		// Fails fast if the teacher account lands anywhere other than the main screen.
		assertEquals(MainFrameworkActivity.class.getName(), main.getComponent().getClassName());
		return open(main);
	}

	/** The teacher logged in from the app's start, on the main screen's settings tab. */
	public static cn.teltaren.xxt.ui.setting.SettingActivity settings() {
		MainFrameworkActivity main = teacherMain();
		// Robolectric's TabHost keeps only the tab's spec, so the settings activity is built from
		// the spec's content intent rather than taken from the tab.
		main.findViewById(R.id.rb_setting).performClick();
		android.widget.TabHost tabs = main.getTabHost();
		Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		cn.teltaren.xxt.ui.setting.SettingActivity setting = open(tab);
		// Drops the starts queued while opening these screens, so a test's first next() returns
		// what its own action starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return setting;
	}

	/**
	 * The preferences file the app keeps login state in; tests read userName, userId, password,
	 * sessionKey and isTimePwd from it.
	 */
	public static android.content.SharedPreferences accountPrefs() {
		return app().getSharedPreferences(AppContext.ACCOUNT_PREFRENCES, Context.MODE_PRIVATE);
	}

	private AccountTestSupport() {
	}
}

/** Waits until the backend has received a cmd whose field has that value. */
final class TestBackendAwait {
	/**
	 * Polls until that cmd has been recorded with the field present and its string value equal to
	 * value; lastRequest is read afresh on every check.
	 */
	static void request(Backend b, String cmd, String field, String value) {
		cn.teltaren.xxt.TestBackend.await(() -> b.lastRequest(cmd) != null
				&& b.lastRequest(cmd).get(field) != null && value.equals(b.lastRequest(cmd).get(field).getAsString()));
	}
}
