/*
 * The backend replacement's login cmds (see Backend): client registration (100110), check account
 * (10019), login (10011), logout (10012), a first-use account's verification code or a forgotten
 * password's new one (10013) and a one-time password (10014), each sent by SMS (State.sms), and
 * password change or reset (10016).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

class LoginCmds {

	private static final Random random = new Random();

	static void register(final Backend b) {
		final State s = b.state;
		b.on("100110", (req, reply) -> {
			JsonObject client = new JsonObject();
			client.addProperty("model", req.text("model"));
			client.addProperty("sysVersion", req.text("sysVersion"));
			client.addProperty("screenSize", req.text("screenSize"));
			s.clients.put(String.valueOf(req.text("token")), client);
		});
		b.on("10019", (req, reply) -> {
			List<JsonObject> roles = s.rolesOf(String.valueOf(req.text("account")));
			if (roles.isEmpty()) {
				reply.addProperty("state", 3);
				reply.addProperty("resultMsg", "该账号尚未开通业务");
				return;
			}
			JsonObject u = roles.get(0);
			reply.addProperty("userType", State.num(u, "userType", 0));
			boolean firstUse = u.has("firstUse") && u.get("firstUse").getAsBoolean();
			reply.addProperty("state", firstUse ? 1 : 0);
			if (firstUse) reply.addProperty("resultMsg", "首次使用，请先通过短信验证码设置密码");
		});
		b.on("10011", (req, reply) -> {
			String account = String.valueOf(req.text("account"));
			String pwd = String.valueOf(req.text("pwd"));
			List<JsonObject> roles = s.rolesOf(account);
			boolean timePwd = pwd.equals(s.oneTimePasswords.get(account));
			if (roles.isEmpty() || !(timePwd || pwd.equals(State.str(roles.get(0), "password", "")))
					|| pwd.isEmpty()) {
				reply.addProperty("isLoginSucc", 0);
				reply.addProperty("resultMsg", "账号或密码错误");
				return;
			}
			if (timePwd) s.oneTimePasswords.remove(account);
			String key = Backend.newKey();
			s.sessions.put(key, account);
			reply.addProperty("isLoginSucc", 1);
			reply.addProperty("sessionKey", key);
			reply.addProperty("isTimePwd", timePwd ? 1 : 0);
			reply.addProperty("appVersion", State.str(AccountCmds.release, "version", ""));
			reply.addProperty("downUrl", AccountCmds.downUrl(b));
			reply.addProperty("desc", State.str(AccountCmds.release, "desc", ""));
			reply.add("items", s.roles(account));
		});
		b.on("10012", (req, reply) -> s.sessions.remove(req.text("sessionKey")));
		b.on("10013", (req, reply) -> {
			String account = String.valueOf(req.text("account"));
			List<JsonObject> roles = s.rolesOf(account);
			if (roles.isEmpty()) {
				reply.addProperty("resultState", 2);
				reply.addProperty("resultMsg", "该账号不存在");
				return;
			}
			if (roles.get(0).has("firstUse")) {
				// A first-use account sets its password on the code screen with this code (10016).
				s.validCodes.put(account, String.format("%06d", random.nextInt(1000000)));
				s.sms(account, "您的验证码是" + s.validCodes.get(account));
				return;
			}
			// A forgotten password ("忘记密码" on the login screen): the account gets a new one by SMS.
			String pwd = String.format("%08d", random.nextInt(100000000));
			for (JsonObject u : roles) u.addProperty("password", pwd);
			s.sms(account, "您的新密码是" + pwd);
		});
		b.on("10014", (req, reply) -> {
			String account = String.valueOf(req.text("account"));
			if (s.rolesOf(account).isEmpty()) {
				reply.addProperty("resultState", 2);
				reply.addProperty("resultMsg", "该账号不存在");
				return;
			}
			s.oneTimePasswords.put(account, String.format("%06d", random.nextInt(1000000)));
			s.sms(account, "您的动态密码是" + s.oneTimePasswords.get(account));
		});
		b.on("10016", (req, reply) -> {
			String account = String.valueOf(req.text("account"));
			List<JsonObject> roles = s.rolesOf(account);
			String code = req.text("validCode");
			String oldPwd = req.text("oldPwd");
			boolean allowed = !roles.isEmpty() && (code != null ? code.equals(s.validCodes.get(account))
					: oldPwd != null && oldPwd.equals(State.str(roles.get(0), "password", "")));
			if (!allowed && code != null) {
				Backend.refuse(reply, "验证码错误");
				return;
			}
			if (!allowed) {
				reply.addProperty("resultState", 2);
				reply.addProperty("resultMsg", "原密码错误");
				return;
			}
			s.validCodes.remove(account);
			for (JsonObject u : roles) {
				u.addProperty("password", req.text("newPwd"));
				u.remove("firstUse");
			}
		});
	}
}
