/*
 * Static helpers for the navigation tests. login stores a role with the test backend and writes
 * the account preferences that a real login leaves behind. fetch reads a backend URL as text, and
 * rows unwraps a pull-to-refresh list's adapter.
 */
package cn.teltaren.xxt.ui.nav;

import android.content.SharedPreferences;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;

import org.robolectric.RuntimeEnvironment;

/** Logs a role in against the backend replacement and stores the login state as LoginActivity and LoginManager do. */
public final class SchoolTestLogin {

	/**
	 * Returns the Role that TestBackend.storeLogin creates, after pointing BaseActivity at this
	 * test's application.
	 */
	public static Role login(String account, String password, int userId) throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// BaseActivity keeps the application in a static field: point it at this test's application.
		java.lang.reflect.Field field = BaseActivity.class.getDeclaredField("appContext");
		field.setAccessible(true);
		// The field is static, so it is set with a null receiver; otherwise activities could still
		// see the application of an earlier test.
		field.set(null, app);
		Role role = TestBackend.storeLogin(account, password, userId);
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously, so an activity built
		// right after this call reads these values.
		SharedPreferences.Editor editor = app.getSharedPreferences(AppContext.ACCOUNT_PREFRENCES, 0).edit();
		editor.putString("userName", account);
		editor.putString("loginDateTime", DateUtil.getStandardFormatTimeTo24());
		editor.putBoolean("isAutomaticLogin", true);
		editor.commit();
		return role;
	}

	/** What a GET of the URL (a page the app's web view loads, a stream) answers. */
	public static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// The whole body is read at once and decoded as UTF-8; try-with-resources closes the
			// stream even when the read throws.
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The rows' adapter of a pull-to-refresh list, without its header. */
	public static android.widget.ListAdapter rows(com.handmark.pulltorefresh.library.PullToRefreshListView list) {
		android.widget.ListAdapter a = list.getRefreshableView().getAdapter();
		// The header adapter is unwrapped so that index 0 is the first data row; a list without
		// headers is returned as is.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private SchoolTestLogin() {
	}
}
