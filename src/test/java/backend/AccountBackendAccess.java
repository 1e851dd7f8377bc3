/*
 * Gives account tests direct reach into a running Backend. They can read what it sent, put
 * passwords, releases and sessions back, and swap a cmd's handler for a failing one. Every change
 * to b.state happens inside synchronized (b.state), so it never interleaves with other code
 * holding that lock.
 */
package backend;

import com.google.gson.JsonObject;

/** Test access to the backend state for the account tests: the SMS an account's phone got last, passwords. */
public final class AccountBackendAccess {

	/** The code or password in the last SMS the backend sent to the account, as its user reads it there. */
	public static String lastSmsCode(Backend b, String account) {
		synchronized (b.state) {
			java.util.List<String> texts = b.state.smsSent.get(account);
			// The account must have at least one SMS recorded. The last text loses every
			// non-digit, so "code: 4821." becomes "4821".
			return texts.get(texts.size() - 1).replaceAll("\\D", "");
		}
	}

	/** Puts an account's password (and first-use mark) back as a test found it. */
	public static void setPassword(Backend b, String account, String password, boolean firstUse) {
		synchronized (b.state) {
			for (JsonObject u : b.state.rolesOf(account)) {
				u.addProperty("password", password);
				// A false firstUse leaves any existing mark as it is; only true is ever written.
				if (firstUse) u.addProperty("firstUse", true);
			}
		}
	}

	public static JsonObject user(Backend b, int userId, int userType) {
		synchronized (b.state) {
			return b.state.user(userId, userType);
		}
	}

	/** Publishes a newer app release (version, description, file); the seed's release is the app's own. */
	public static void publishRelease(String version, String desc, byte[] apk) {
		AccountCmds.publish(version, desc, apk);
	}

	/** Puts the seeded release back. */
	public static void resetRelease() {
		// deepCopy keeps later publishes from editing the seed, so each reset starts from the same
		// release.
		AccountCmds.release = AccountCmds.seed.getAsJsonObject("release").deepCopy();
	}

	/** Ends every session, as the backend does when they expire. */
	public static void expireSessions(Backend b) {
		synchronized (b.state) {
			b.state.sessions.clear();
		}
	}

	/** Makes the backend fail a cmd with a server error (HTTP 500) until the returned action puts its answer back. */
	public static Runnable failWithServerError(Backend b, String cmd) {
		// The current handler is read before on() replaces it, and the returned action reinstalls
		// it. Until that action runs, every call of cmd throws.
		Backend.Cmd answer = b.answerOf(cmd);
		b.on(cmd, (req, reply) -> {
			throw new IllegalStateException("server error");
		});
		return () -> b.on(cmd, answer);
	}

	public static java.util.List<JsonObject> publicComments() {
		return AccountCmds.publicComments;
	}

	private AccountBackendAccess() {
	}
}
