/*
 * The backend replacement's state (see Backend): the school, its classes and users from
 * stubs/data/backend-seed.json, the sessions handed out at login and what the app has sent since.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class State {

	JsonObject school;
	final List<JsonObject> classes = new ArrayList<JsonObject>();
	final List<JsonObject> users = new ArrayList<JsonObject>();
	/** sessionKey → account. */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** What cmd 100110 recorded for each client token: model and screen size. */
	final Map<String, JsonObject> clients = new HashMap<String, JsonObject>();
	/** Codes "sent by SMS": account → verification code (10013) or one-time password (10014). */
	final Map<String, String> validCodes = new HashMap<String, String>();
	final Map<String, String> oneTimePasswords = new HashMap<String, String>();
	/** The SMS texts sent to each account, in order, as its phone receives them. */
	final Map<String, List<String>> smsSent = new HashMap<String, List<String>>();
	/** Items waiting for each user ("userId_userType") until that user's next cmd 10021. */
	final Map<String, List<JsonObject>> inbox = new HashMap<String, List<JsonObject>>();

	static State seeded() {
		JsonObject seed = Backend.readJson("/backend-seed.json");
		State s = new State();
		s.school = seed.getAsJsonObject("school");
		for (JsonElement c : seed.getAsJsonArray("classes")) s.classes.add(c.getAsJsonObject());
		for (JsonElement u : seed.getAsJsonArray("users")) s.users.add(u.getAsJsonObject());
		return s;
	}

	/** Only these cmds are answered before login. */
	boolean needsSession(String cmd) {
		return !java.util.Arrays.asList("100110", "10011", "10013", "10014", "10016", "10017", "10018", "10019",
				"20009").contains(cmd);
	}

	JsonObject userOfSession(JsonObject body) {
		JsonElement key = body.get("sessionKey");
		if (key == null || key.isJsonNull()) return null;
		String account = sessions.get(key.getAsString());
		if (account == null) return null;
		JsonElement id = body.get("userId");
		JsonElement type = body.get("userType");
		for (JsonObject u : rolesOf(account)) {
			if (id == null || type == null
					|| (u.get("userId").getAsInt() == id.getAsInt() && u.get("userType").getAsInt() == type.getAsInt())) {
				return u;
			}
		}
		return null;
	}

	List<JsonObject> rolesOf(String account) {
		List<JsonObject> roles = new ArrayList<JsonObject>();
		for (JsonObject u : users) {
			if (u.get("account").getAsString().equals(account)) roles.add(u);
		}
		return roles;
	}

	JsonObject user(int userId, int userType) {
		for (JsonObject u : users) {
			if (u.get("userId").getAsInt() == userId && u.get("userType").getAsInt() == userType) return u;
		}
		return null;
	}

	JsonObject classById(int id) {
		for (JsonObject c : classes) {
			if (c.get("id").getAsInt() == id) return c;
		}
		return null;
	}

	void sms(String account, String text) {
		if (!smsSent.containsKey(account)) smsSent.put(account, new ArrayList<String>());
		smsSent.get(account).add(text);
	}

	void deliver(int userId, int userType, JsonObject item) {
		String key = userId + "_" + userType;
		if (!inbox.containsKey(key)) inbox.put(key, new ArrayList<JsonObject>());
		inbox.get(key).add(item);
	}

	List<JsonObject> takeInbox(int userId, int userType) {
		List<JsonObject> items = inbox.remove(userId + "_" + userType);
		return items == null ? new ArrayList<JsonObject>() : items;
	}

	static String str(JsonObject o, String name, String fallback) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? fallback : e.getAsString();
	}

	static int num(JsonObject o, String name, int fallback) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? fallback : e.getAsInt();
	}

	/** A user as the app's Role reads it (login reply items, table role). */
	JsonObject role(JsonObject u) {
		JsonObject r = new JsonObject();
		r.addProperty("userId", num(u, "userId", 0));
		r.addProperty("userType", num(u, "userType", 0));
		r.addProperty("account", str(u, "account", ""));
		r.addProperty("userName", str(u, "userName", ""));
		r.addProperty("avatar", str(u, "avatar", ""));
		r.addProperty("avatarThumb", str(u, "avatarThumb", ""));
		r.addProperty("schoolName", str(school, "name", ""));
		r.addProperty("phone", str(u, "phone", ""));
		r.addProperty("schoolId", num(school, "id", 0));
		int classId = num(u, "classId", 0);
		r.addProperty("classId", classId);
		JsonObject c = classById(classId);
		r.addProperty("className", c == null ? "" : str(c, "name", ""));
		r.addProperty("areaAbb", str(school, "areaAbb", ""));
		r.addProperty("extendPageURL", "");
		r.addProperty("ctdEnable", num(u, "ctdEnable", 0));
		r.addProperty("roleCode", str(u, "roleCode", ""));
		return r;
	}

	JsonArray roles(String account) {
		JsonArray a = new JsonArray();
		for (JsonObject u : rolesOf(account)) a.add(role(u));
		return a;
	}
}
