/*
 * Shared helpers for the message tests. as() logs a seeded account in through TestBackend, after
 * pointing BaseActivity's static application at this test's one. post() sends raw requests as the
 * current role through HttpManager, and contacts() blocks until ContactsManager has refreshed. The
 * remaining methods read adapters under their header rows and find rows by content or contact, or
 * take launched intents off Robolectric's queue.
 */
package cn.teltaren.xxt.ui.message;

import org.robolectric.RuntimeEnvironment;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.LoginResponse;


import java.util.List;
import java.util.Map;

/** Message-area test helper: logs a seeded role in as LoginManager stores it, and opens the main screen. */
public final class MessagesLogin {

	public static final String TEACHER = "13800000001";
	public static final String PARENT = "13800000002";

	/** Logs in (cmd 10011) and stores the session, the roles and the chosen role as LoginManager does. */
	public static Role as(String account, String password, int userId) {
		// TestBackend.get() is called before the application is read or the login stored.
		TestBackend.get();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		try {
			// BaseActivity keeps the first Application in a static field; each test has its own.
			java.lang.reflect.Field f = cn.teltaren.xxt.ui.BaseActivity.class.getDeclaredField("appContext");
			f.setAccessible(true);
			f.set(null, app);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The returned Role is the stored current role, so callers can change it directly, as
		// setRoleCode does in the parent tests.
		return TestBackend.storeLogin(account, password, userId);
	}

	public static Role teacher() {
		return as(TEACHER, "teacher123", 1);
	}

	public static Role parent() {
		return as(PARENT, "parent123", 21);
	}

	/** Sends a request as the current role, the way the app's API classes do. */
	public static String post(String url, String cmd, Map<String, Object> params) {
		try {
			// cmd is put into the caller's map as well as passed as an argument, so the same map
			// must not be reused for a different command.
			params.put("cmd", cmd);
			return HttpManager.httpPost(RuntimeEnvironment.getApplication(), url, cmd, params);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fills the contacts tables for the current role through ContactsManager (cmd 10034). */
	public static void contacts() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// A one-element array lets the callback flag completion, and await() polls that flag until
		// the refresh reports back.
		final boolean[] done = { false };
		cn.teltaren.xxt.manager.ContactsManager.refreshContacts(app, app.getCurrentRole().getUserId(),
				app.getCurrentRole().getUserType(), flag -> done[0] = true);
		TestBackend.await(() -> done[0]);
	}

	/** A list's own adapter, under the header rows the screen and the pull-to-refresh list add. */
	public static android.widget.ListAdapter rows(android.widget.ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// Any header adapter is unwrapped, so indexes returned by the lookups below are adapter
		// indexes, not ListView positions.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The index of the first item whose getContent() is that text, or -1 (the tables outlive a test). */
	public static int indexOf(List<?> items, String text) {
		for (int i = 0; i < items.size(); i++) {
			try {
				// getContent is looked up by reflection, so any item type with that method
				// matches. An item without it ends the search with IllegalStateException.
				if (text.equals(items.get(i).getClass().getMethod("getContent").invoke(items.get(i)))) return i;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return -1;
	}

	/** The adapter index of the list row with that text, or -1. */
	public static int rowWith(android.widget.ListView list, String text) {
		java.util.ArrayList<Object> items = new java.util.ArrayList<Object>();
		// The rows are copied into a list so indexOf can search them.
		for (int i = 0; i < rows(list).getCount(); i++) items.add(rows(list).getItem(i));
		return indexOf(items, text);
	}

	/** The adapter index of the conversation row with that contact, or -1. */
	public static int conversationWith(android.widget.ListView list, int contactId, int contactType) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			cn.teltaren.xxt.db.bean.MessageList m = (cn.teltaren.xxt.db.bean.MessageList) rows(list).getItem(i);
			// Only rows with msgType 1 and a chatType other than 3 are compared by contact id and
			// type.
			if (m.getMsgType() == 1 && m.getchatType() != 3 && m.getContactId() == contactId && m.getContactType() == contactType) return i;
		}
		return -1;
	}

	/** The next activity the screen started of that class, passing over others (e.g. the guide page). */
	public static android.content.Intent started(android.app.Activity screen, Class<?> cls) {
		// Every intent read is taken off the queue, including the skipped ones. A second call
		// cannot see them, and null means no launch of that class was left.
		for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	private MessagesLogin() {
	}
}
