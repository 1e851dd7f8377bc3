/*
 * Exercises the login screen end to end against the test backend. Each test starts the app with
 * start(), drives the views, and waits on toasts, recorded requests or queued intents. It then
 * checks the screen that opened, the requests that were sent and what landed in the account
 * preferences. setUp resets app statics before every test. Tests that change an account's password
 * or a cmd's behaviour on the backend put it back in finally, so later tests find the accounts as
 * they expect.
 */
package cn.teltaren.xxt.ui.login;

import android.content.Intent;
import android.widget.TextView;

import backend.AccountBackendAccess;
import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.MainFrameworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.teltaren.xxt.ui.login.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A fresh handle from backend() for each test; tests that alter its accounts or its answers
	 * restore them before returning.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
	}

	@Test
	public void teacherLogsInAndTheNextStartGoesStraightToTheMainScreen() {
		LoginActivity login = (LoginActivity) start();
		type(login, R.id.login_editText_personName, "13800000001");
		// Moving focus from the account field to the password field is what makes the screen ask
		// the backend about the typed account; the wait below depends on that cmd 10019 request.
		login.findViewById(R.id.login_editText_personName).requestFocus();
		login.findViewById(R.id.login_editText_password).requestFocus();
		// Blocks until the account lookup has reached the backend, so its reply cannot race the
		// login that follows.
		TestBackendAwait.request(backend, "10019", "account", "13800000001");
		((android.widget.CheckBox) login.findViewById(R.id.login_checkBox_automatic_login)).setChecked(true);

		Intent next = login(login, "13800000001", "teacher123");
		assertEquals(MainFrameworkActivity.class.getName(), next.getComponent().getClassName());
		// Request 10011 carried the password exactly as typed.
		assertEquals("teacher123", backend.lastRequest("10011").get("pwd").getAsString());
		assertEquals("13800000001", accountPrefs().getString("userName", null));
		// The default of 0 means a missing userId fails the check instead of matching.
		assertEquals(1, accountPrefs().getInt("userId", 0));

		// Mimics a new process: with auto-login set and the saved account kept, the second start
		// skips the login screen and opens the main screen directly.
		forgetRoleInMemory();
		assertEquals(MainFrameworkActivity.class.getName(), start().getClass().getName());
	}

	@Test
	public void oneTimePasswordBySmsLogsIn() {
		LoginActivity login = (LoginActivity) start();
		type(login, R.id.login_editText_personName, "13800000001");
		login.findViewById(R.id.login_get_dynamic_password).performClick();
		// The toast tells the test the backend has issued the code; lastSmsCode then reads it from
		// the backend.
		TestBackend.await(() -> "密码已经通过短信下发，请稍候".equals(ShadowToast.getTextOfLatestToast()));
		String otp = AccountBackendAccess.lastSmsCode(backend, "13800000001");

		Intent next = login(login, "13800000001", otp);
		assertEquals(MainFrameworkActivity.class.getName(), next.getComponent().getClassName());
		// A one-time password is flagged in preferences, and no password is stored.
		assertTrue(accountPrefs().getBoolean("isTimePwd", false));
		assertNull(accountPrefs().getString("password", null));
	}

	@Test
	public void forgottenPasswordArrivesBySmsAndLogsIn() {
		// The finally block restores the account's fixed password, since asking for a forgotten
		// one replaces it on the backend.
		try {
			LoginActivity login = (LoginActivity) start();
			type(login, R.id.login_editText_personName, "13800000002");
			login.findViewById(R.id.login_forget_password).performClick();
			TestBackend.await(() -> "密码已经通过短信下发，请稍候".equals(ShadowToast.getTextOfLatestToast()));
			String texted = AccountBackendAccess.lastSmsCode(backend, "13800000002");

			// This account holds two roles, so a successful login leads to role choice rather than
			// the main screen.
			assertEquals(ChooseRoleActivity.class.getName(), login(login, "13800000002", texted).getComponent().getClassName());
		} finally {
			AccountBackendAccess.setPassword(backend, "13800000002", "parent123", false);
		}
	}

	@Test
	public void firstUseAccountSetsItsPasswordWithACodeAndIsLoggedIn() {
		try {
			LoginActivity login = (LoginActivity) start();
			type(login, R.id.login_editText_personName, "13800000003");
			login.findViewById(R.id.login_editText_personName).requestFocus();
			login.findViewById(R.id.login_editText_password).requestFocus();
			TextView hint = login.findViewById(R.id.login_account_hint);
			// The hint appears only after the backend has answered the account lookup started by
			// the focus change.
			TestBackend.await(() -> hint.getVisibility() == android.view.View.VISIBLE);
			assertTrue(hint.getText().toString().contains("首次使用"));

			// With no password typed, the login button for a first-use account opens the auth-code
			// screen.
			login.findViewById(R.id.login_btn).performClick();
			ForgetPasswordAuthCodeActivity authCode = open(next());
			authCode.findViewById(R.id.login_auth_code_btn_submit).performClick();
			ForgetPasswordResetPasswordActivity reset = open(next());
			// The reset screen gets the code the backend holds for this account after the submit.
			type(reset, R.id.login_auth_code_edittext_auth_code, AccountBackendAccess.lastSmsCode(backend, "13800000003"));
			type(reset, R.id.login_auth_code_edittext_new, "newpass123");
			type(reset, R.id.login_auth_code_edittext_renew, "newpass123");
			reset.findViewById(R.id.login_auth_code_btn_submit).performClick();

			Intent back = next();
			// The intent back to login carries type 2; opening it logs in with no further input,
			// and the new password reaches the backend in 10011.
			assertEquals(2, back.getIntExtra("type", 0));
			open(back);
			assertEquals(MainFrameworkActivity.class.getName(), next().getComponent().getClassName());
			assertEquals("newpass123", backend.lastRequest("10011").get("pwd").getAsString());
		} finally {
			// Returns the account to its first-use state, an empty password with the flag true, so
			// the test can run again.
			AccountBackendAccess.setPassword(backend, "13800000003", "", true);
		}
	}

	@Test
	public void parentChoosesOneOfTwoRolesAndSwitchesFromSettings() {
		LoginActivity login = (LoginActivity) start();
		Intent next = login(login, "13800000002", "parent123");
		ChooseRoleActivity choose = open(next);
		android.widget.ListView list = choose.findViewById(R.id.role_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Picks the second role in the list; the asserts below expect user id 22 and the jz locale
		// language.
		shadowOf(list).performItemClick(1);
		Intent main = next();
		assertEquals(MainFrameworkActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(22, app().getCurrentRole().getUserId());
		assertEquals("jz", app().getResources().getConfiguration().locale.getLanguage());

		// Built directly rather than through the main screen's tab; its change-role button still
		// opens role choice.
		cn.teltaren.xxt.ui.setting.SettingActivity setting = Robolectric
				.buildActivity(cn.teltaren.xxt.ui.setting.SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_changerole).performClick();
		choose = open(next());
		shadowOf((android.widget.ListView) choose.findViewById(R.id.role_listview)).performItemClick(0);
		main = next();
		assertEquals(21, app().getCurrentRole().getUserId());
		// The main screen started after a role switch carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void loginGetsThroughAfterTheServerFailedItTwice() {
		LoginActivity login = (LoginActivity) start();
		type(login, R.id.login_editText_personName, "13800000001");
		type(login, R.id.login_editText_password, "teacher123");
		String serverError = login.getString(R.string.http_status_code_error, 500);
		// failWithServerError returns its undo as a Runnable. Running it in finally stops cmd
		// 10011 from failing in later tests even if an assertion here throws.
		Runnable restore = AccountBackendAccess.failWithServerError(backend, "10011");
		try {
			for (int i = 0; i < 2; i++) {
				// Resetting the toast record before each click makes the wait see this attempt's
				// toast, not the previous one with the same text.
				ShadowToast.reset();
				login.findViewById(R.id.login_btn).performClick();
				TestBackend.await(() -> serverError.equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			restore.run();
		}
		// After two failed attempts the same screen still accepts a third, which now succeeds.
		assertEquals(MainFrameworkActivity.class.getName(),
				login(login, "13800000001", "teacher123").getComponent().getClassName());
	}

	@Test
	public void badInputIsRefusedByTheScreensAndWrongPasswordsByTheBackend() {
		LoginActivity login = (LoginActivity) start();
		type(login, R.id.login_editText_personName, "13800000001");
		com.google.gson.JsonObject before = backend.lastRequest("10011");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// assertSame on the recorded object proves that no new 10011 request was sent for the
		// empty password, because a new request would be a different JsonObject.
		org.junit.Assert.assertSame(before, backend.lastRequest("10011"));
		type(login, R.id.login_editText_password, "wrong-pass");
		login.findViewById(R.id.login_btn).performClick();
		// With a password typed the request does go out, and the refusal comes back from the
		// backend as a toast.
		TestBackend.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		android.os.Bundle account = new android.os.Bundle();
		// The reset screen reads the account from its extras under PARAM_ACCOUNT; here it is
		// opened directly instead of through the forgot-password flow.
		account.putString("PARAM_ACCOUNT", "13800000001");
		ForgetPasswordResetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordResetPasswordActivity.class,
				new Intent().putExtras(account)).setup().get();
		type(reset, R.id.login_auth_code_edittext_auth_code, "123456");
		type(reset, R.id.login_auth_code_edittext_new, "short");
		reset.findViewById(R.id.login_auth_code_btn_submit).performClick();
		// The expected field errors are read from the app's string resources, so the checks follow
		// the app's wording.
		assertEquals(reset.getString(R.string.login_forget_password_error_input_8password),
				((TextView) reset.findViewById(R.id.login_auth_code_edittext_new)).getError().toString());
		type(reset, R.id.login_auth_code_edittext_new, "newpass123");
		type(reset, R.id.login_auth_code_edittext_renew, "newpass124");
		reset.findViewById(R.id.login_auth_code_btn_submit).performClick();
		assertEquals(reset.getString(R.string.login_forget_password_error_input_two_password_is_different),
				((TextView) reset.findViewById(R.id.login_auth_code_edittext_renew)).getError().toString());
		type(reset, R.id.login_auth_code_edittext_renew, "newpass123");
		reset.findViewById(R.id.login_auth_code_btn_submit).performClick();
		// Only once both fields are valid and match does request 10016 go out, carrying the typed
		// code.
		TestBackendAwait.request(backend, "10016", "validCode", "123456");
		// The stored password is unchanged after the reset with the made-up code.
		assertEquals("teacher123", AccountBackendAccess.user(backend, 1, 1).get("password").getAsString());
	}
}
