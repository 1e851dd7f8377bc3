/*
 * Shares one Backend per test JVM and gives tests three helpers. storeLogin logs in over HTTP and
 * writes the result where the app keeps it. await pumps the main looper until a condition holds,
 * and fromWebView runs a bridge call off the UI thread before pumping. get() runs first in
 * storeLogin, so the server property points at the backend before the request.
 */
package cn.teltaren.xxt;

import backend.Backend;

import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.LoginResponse;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.fail;

/** Starts the backend replacement once per test JVM and points the app's server setting at it. */
public final class TestBackend {

	private static Backend backend;

	public static synchronized Backend get() {
		if (backend == null) {
			try {
				backend = Backend.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Set on every call, not only at start, so a test that pointed the property elsewhere gets
		// the backend back by calling get().
		System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		return backend;
	}

	/**
	 * Logs the account in through cmd 10011 and stores the login as LoginManager does (session key,
	 * role table, current role); returns the role with that userId.
	 */
	public static Role storeLogin(String account, String password, int userId) {
		get();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		try {
			LoginResponse response = HttpManager.jsonParse(LoginApi.loginRequest(app, account, password, "1280 * 720"),
					LoginResponse.class);
			app.setSessionKey(response.getSessionKey());
			new RoleDao(app).insert(response.getItems());
			// All roles are stored, but only the one whose userId matches becomes current; no
			// match ends in the exception below.
			for (Role role : response.getItems()) {
				if (role.getUserId() == userId) {
					app.setCurrentRole(role);
					return role;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no role " + userId);
	}

	/** Runs the main looper until the condition holds (background requests land through it). */
	public static void await(java.util.function.BooleanSupplier condition) {
		// 200 rounds with 25 ms sleeps wait a little over five seconds before failing.
		for (int i = 0; i < 200; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** Calls a page's JavaScript bridge on a thread of its own, as WebView does, then runs what it posted to the UI thread. */
	public static void fromWebView(Runnable bridgeCall) {
		// A one-slot array because the lambda can't assign a local; join makes the thread's write
		// visible here.
		final Throwable[] failed = new Throwable[1];
		Thread webView = new Thread(() -> {
			try {
				bridgeCall.run();
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		webView.start();
		try {
			webView.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null) throw new AssertionError("bridge call failed off the UI thread", failed[0]);
		// What the bridge posted to the main looper runs only after its thread has ended and any
		// failure has been rethrown.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private TestBackend() {
	}
}
