/*
 * The backend replacement's cmds for settings, update check and open business (see Backend):
 * the released app version (20009), the avatar (10015), open-business lists and SMS model (10017, 10018), the business
 * centre page (10101), the comment on a public message (100213), and the pages the app opens (guide, business centre).
 * The release, cities, schools and business packages come from the "account" part of stubs/data/backend-seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class AccountCmds {

	static final JsonObject seed = Backend.seed("account");
	/** The released app: version, description and the key of its file under /files/ (none until one is published). */
	static JsonObject release = seed.getAsJsonObject("release").deepCopy();
	/** Comments on public messages (100213), in order. */
	static final List<JsonObject> publicComments = new ArrayList<JsonObject>();

	static void register(final Backend b) {
		final State s = b.state;
		b.on("20009", (req, reply) -> {
			boolean hasNew = newer(State.str(release, "version", ""), String.valueOf(req.text("version")));
			reply.addProperty("hasNew", hasNew);
			if (hasNew) {
				reply.addProperty("downUrl", downUrl(b));
				reply.addProperty("desc", State.str(release, "desc", ""));
			}
		});
		b.on("10015", (req, reply) -> {
			req.user.addProperty("avatar", String.valueOf(req.text("avatar")));
			req.user.addProperty("avatarThumb", String.valueOf(req.text("avatarThumb")));
		});
		b.on("10017", (req, reply) -> {
			JsonArray items = new JsonArray();
			String area = String.valueOf(req.text("areaAbb"));
			switch (req.number("type", 0)) {
			case 1:
				for (JsonElement c : seed.getAsJsonArray("cities")) items.add(item(c.getAsJsonObject()));
				break;
			case 3:
				String name = req.text("name") == null ? "" : req.text("name");
				for (JsonObject school : schools(s)) {
					if (area.equals(State.str(school, "city", "")) && State.str(school, "name", "").contains(name)) {
						items.add(item(school));
					}
				}
				break;
			case 4:
				for (JsonObject c : classesOf(s, String.valueOf(req.text("replyId")))) items.add(item(c));
				break;
			case 5:
				for (JsonElement p : seed.getAsJsonArray("businesses")) items.add(item(p.getAsJsonObject()));
				break;
			default:
				Backend.refuse(reply, "未知类型");
				return;
			}
			reply.add("items", items);
		});
		b.on("10018", (req, reply) -> {
			String classId = String.valueOf(req.text("classId"));
			JsonObject pack = null;
			for (JsonElement p : seed.getAsJsonArray("businesses")) {
				if (State.str(p.getAsJsonObject(), "id", "").equals(req.text("businessId"))) pack = p.getAsJsonObject();
			}
			if (pack == null || !knownClass(s, classId) || req.text("student") == null) {
				Backend.refuse(reply, "班级或业务不存在");
				return;
			}
			reply.addProperty("msn", "KT " + State.str(pack, "code", "") + " " + classId + " " + req.text("student"));
			reply.addProperty("phone", seed.get("smsNumber").getAsString());
		});
		b.on("10101", (req, reply) -> reply.addProperty("url", b.url() + "/mobile/pull/web/business?userId="
				+ State.num(req.user, "userId", 0) + "&userType=" + State.num(req.user, "userType", 0)));
		b.on("100213", (req, reply) -> {
			JsonObject comment = new JsonObject();
			comment.addProperty("detailId", req.text("detailId"));
			comment.addProperty("content", req.text("content"));
			comment.addProperty("userName", req.text("userName"));
			comment.addProperty("userId", State.num(req.user, "userId", 0));
			comment.addProperty("userType", State.num(req.user, "userType", 0));
			publicComments.add(comment);
		});
		b.onGet("/mobile/pull/web/version/introduce", q -> new JsonPrimitive(page("操作指引",
				"<p>登录后在底部切换消息、通讯录、家校圈、学习和设置。</p>")));
		b.onGet("/mobile/pull/web/business", q -> {
			StringBuilder body = new StringBuilder("<ul>");
			for (JsonElement p : seed.getAsJsonArray("businesses")) {
				body.append("<li>").append(p.getAsJsonObject().get("name").getAsString()).append("</li>");
			}
			return new JsonPrimitive(page("业务中心", body.append("</ul>").toString()));
		});
	}

	/** Publishes a release (tests): its file is served under /files/ like an upload. */
	static void publish(String version, String desc, byte[] apk) {
		String key = Backend.newKey() + "_app.apk";
		synchronized (Uploads.files) {
			Uploads.files.put(key, apk);
		}
		release = new JsonObject();
		release.addProperty("version", version);
		release.addProperty("desc", desc);
		release.addProperty("file", key);
	}

	static String downUrl(Backend b) {
		return release.has("file") ? b.url() + "/files/" + release.get("file").getAsString() : "";
	}

	/** Dotted versions compared part by part: "2.0.10" is newer than "2.0.9". */
	static boolean newer(String released, String current) {
		String[] r = released.split("\\."), c = current.split("\\.");
		for (int i = 0; i < Math.max(r.length, c.length); i++) {
			int a = i < r.length ? parse(r[i]) : 0, d = i < c.length ? parse(c[i]) : 0;
			if (a != d) return a > d;
		}
		return false;
	}

	static int parse(String t) {
		try {
			return Integer.parseInt(t);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** The seeded school (from backend-seed.json) and the others of its "account" part. */
	static List<JsonObject> schools(State s) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("schools")) list.add(e.getAsJsonObject());
		return list;
	}

	static List<JsonObject> classesOf(State s, String schoolId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (schoolId.equals(State.str(s.school, "id", ""))) {
			list.addAll(s.classes);
		} else if (seed.getAsJsonObject("schoolClasses").has(schoolId)) {
			for (JsonElement e : seed.getAsJsonObject("schoolClasses").getAsJsonArray(schoolId)) list.add(e.getAsJsonObject());
		}
		return list;
	}

	static boolean knownClass(State s, String classId) {
		for (JsonObject school : schools(s)) {
			for (JsonObject c : classesOf(s, State.str(school, "id", ""))) {
				if (State.str(c, "id", "").equals(classId)) return true;
			}
		}
		return false;
	}

	static JsonObject item(JsonObject o) {
		JsonObject i = new JsonObject();
		i.addProperty("id", State.str(o, "id", ""));
		i.addProperty("name", State.str(o, "name", ""));
		return i;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}
}
