/*
 * Sets up the contacts-area tests: a clean start, a stored login, and polling for started screens
 * and toasts. backend() clears static singletons by reflection and resets the contacts refresh
 * flag before it returns the shared backend, so it must run before login() and before any screen
 * opens. login() stores the chosen role and marks its guide screens as seen. next() and
 * awaitToast() poll through TestBackend.await until the started-activity queue or the shown toasts
 * hold what is expected.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.manager.ContactsManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.login.AccountTestSupport;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Contacts-area test helper: a clean start, a logged-in role (stored as LoginManager stores it), the next screen. */
public final class ContactsTestSupport {

	/**
	 * User ids passed to login(). Any value other than TEACHER is logged in with the parent
	 * account.
	 */
	public static final int PARENT = 21;
	public static final int TEACHER = 1;

	/** Clears the app's statics that outlive a test's Application and starts the backend. */
	public static Backend backend() {
		// These static fields would otherwise keep the previous test's Application, database
		// helper and role. The refreshing flag is cleared for the same reason, so a flag left set
		// by an earlier test does not carry over.
		AccountTestSupport.setStatic("cn.teltaren.xxt.manager.DBManager", "mDBManagerInstance", null);
		AccountTestSupport.setStatic("cn.teltaren.xxt.db.DBHelper", "mdbHelper", null);
		AccountTestSupport.setStatic("cn.teltaren.xxt.ui.BaseActivity", "appContext", null);
		AccountTestSupport.setStatic("cn.teltaren.xxt.ui.BaseActivity", "currentRole", null);
		ContactsManager.setRefreshing(false);
		return TestBackend.get();
	}

	/** Logs the teacher (1) or the parent role (21) in through cmd 10011 and stores the login; guides already seen. */
	public static Role login(int userId) {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Only TEACHER selects the teacher account and password; every other id gets the parent's.
		String account = userId == TEACHER ? "13800000001" : "13800000002";
		Role r = TestBackend.storeLogin(account, userId == TEACHER ? "teacher123" : "parent123", userId);
		// Saves the flags guide_1 to guide_5, each keyed as guide_<n>_<userId>_<userType> from the
		// stored role, so no guide screen covers the screen under test.
		for (int guide = 1; guide <= 5; guide++) {
			SharedPreferencesUtil.saveBoolean(app, "guide_" + guide + "_" + userId + "_" + r.getUserType(), true);
		}
		return r;
	}

	/** The next started activity of that class (waiting for background requests). */
	public static Intent next(Class<? extends Activity> cls) {
		return next(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
	}

	/** The next started intent that matches (waiting for background requests); those before it are dropped. */
	public static Intent next(java.util.function.Predicate<Intent> match) {
		ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
		// A one-element array lets the lambda pass the match out, because locals captured by a
		// lambda must be effectively final.
		final Intent[] found = new Intent[1];
		TestBackend.await(() -> {
			// Each poll drains the started-activity queue. Intents that do not match are consumed
			// and lost, so an intent started before the wanted one cannot be fetched afterwards.
			for (Intent i = sa.getNextStartedActivity(); i != null; i = sa.getNextStartedActivity()) {
				if (match.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Builds an activity from the given intent, usually one returned by next(), and runs it
	 * through setup.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for a toast with that text. */
	public static void awaitToast(String text) {
		TestBackend.await(() -> ShadowToast.showedToast(text));
	}

	private ContactsTestSupport() {
	}
}
