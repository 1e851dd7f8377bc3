/*
 * The backend replacement's cmds for contacts, calls, sharing in and public accounts (see Backend).
 *
 * 10034 answers a bare JSON array of contact groups built from the users in State: a teacher gets a
 * group per class (its parents and students, groupType 2, groupId = class id); a parent gets "老师"
 * (the teachers), "家长" (the other parents of the class, groupType 2, groupId = class id); every
 * user gets "公众号" (groupType 9, the public accounts of the "contacts" part of stubs/data/backend-seed.json as contacts
 * of type 9 with contactId = pid). Contacts carry a dialReq (the CTD dial GET) only once the user
 * has an ordered plan (ctdEnable), which only a test's call of Backend.grantCtdPlan gives; the plan
 * order page's order (butCtd) is recorded unpaid.
 * 10033 (a teacher's look at a parent, a student or a public account), 30105 (CTD minutes), 10182 (share into the
 * app: delivered to the receivers' 10021 inbox as a chat row), 10029 (public account articles; an
 * unknown pid answers 5), 100213 (a reply to a public account when detailId is a pid; other
 * detailIds, comments on an article, go on to the answer registered before), 100214 (an article's
 * comments, paged), and the pages: CTD plan (indexCtd/butCtd), dial, vote (show.do), articles.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContactsCmds {

	private static final Map<Backend, ContactsCmds> all = new HashMap<Backend, ContactsCmds>();
	private static final String HOST = "http://203.0.113.10:3005";

	private final State s;
	private final JsonObject seed = Backend.seed("contacts");
	/** Per user ("userId_userType"): the ordered plan {type, minutes, used}. */
	private final Map<String, JsonObject> plans = new HashMap<String, JsonObject>();
	/** Orders of a plan not paid: {user, type, time}. */
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** Calls placed through the dial request: {from, to, time}. */
	final List<JsonObject> calls = new ArrayList<JsonObject>();
	/** Replies to public accounts: {user, pid, content, time}. */
	final List<JsonObject> replies = new ArrayList<JsonObject>();
	/** Votes: detailId → ("userId_userType" → optionId). */
	private final Map<Integer, Map<String, Integer>> votes = new HashMap<Integer, Map<String, Integer>>();
	private int seq = 0;

	private ContactsCmds(Backend b) {
		this.s = b.state;
	}

	static void grantPlan(Backend b, int userId, int userType, int type) {
		ContactsCmds c = all.get(b);
		JsonObject u = b.state.user(userId, userType);
		u.addProperty("ctdEnable", 1);
		JsonObject plan = new JsonObject();
		plan.addProperty("type", type);
		plan.addProperty("minutes", c.planMinutes(type));
		plan.addProperty("used", 0);
		c.plans.put(MessageCmds.key(userId, userType), plan);
	}

	static void revokePlan(Backend b, int userId, int userType) {
		all.get(b).plans.remove(MessageCmds.key(userId, userType));
	}

	private int planMinutes(int type) {
		for (JsonElement p : seed.getAsJsonArray("ctdPlans")) {
			if (p.getAsJsonObject().get("type").getAsInt() == type) return p.getAsJsonObject().get("minutes").getAsInt();
		}
		return 0;
	}

	private static int num(JsonElement e, int fallback) {
		try {
			return e == null || e.isJsonNull() ? fallback : (int) Double.parseDouble(e.getAsString());
		} catch (NumberFormatException x) {
			return fallback;
		}
	}

	private static int num(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (RuntimeException x) {
			return 0;
		}
	}

	private JsonObject account(int pid) {
		for (JsonElement a : seed.getAsJsonArray("publicAccounts")) {
			if (a.getAsJsonObject().get("pid").getAsInt() == pid) return a.getAsJsonObject();
		}
		return null;
	}

	private JsonObject contact(JsonObject u, JsonObject of) {
		JsonObject c = new JsonObject();
		int id = State.num(u, "userId", 0);
		int type = State.num(u, "userType", 0);
		c.addProperty("contactId", id);
		c.addProperty("contactName", State.str(u, "userName", ""));
		c.addProperty("contactType", type);
		c.addProperty("avatar", State.str(u, "avatar", ""));
		c.addProperty("avatarThumb", State.str(u, "avatarThumb", ""));
		c.addProperty("remarks", "");
		String phone = State.str(u, "phone", "");
		c.addProperty("phone", phone);
		c.addProperty("messageEnable", phone.isEmpty() ? 0 : 1);
		boolean ordered = State.num(of, "ctdEnable", 0) != 0;
		c.addProperty("dialReq", ordered && !phone.isEmpty() ? HOST + "/mobile/pull/ctd/dial?from=" + MessageCmds.key(of)
				+ "&to=" + id + "_" + type : "");
		return c;
	}

	private static JsonObject group(String id, String name, int type, JsonArray items) {
		JsonObject g = new JsonObject();
		g.addProperty("groupId", id);
		g.addProperty("groupName", name);
		g.addProperty("groupType", type);
		g.addProperty("contactAmount", items.size());
		g.add("items", items);
		return g;
	}

	private JsonArray contactsOf(JsonObject user) {
		JsonArray groups = new JsonArray();
		int type = State.num(user, "userType", 0);
		int uid = State.num(user, "userId", 0);
		if (type == 1) {
			for (JsonObject c : s.classes) {
				int classId = State.num(c, "id", 0);
				JsonArray items = new JsonArray();
				for (JsonObject u : s.users) {
					int t = State.num(u, "userType", 0);
					if ((t == 2 || t == 3) && State.num(u, "classId", 0) == classId) items.add(contact(u, user));
				}
				groups.add(group(String.valueOf(classId), State.str(c, "name", ""), 2, items));
			}
		} else {
			int classId = State.num(user, "classId", 0);
			JsonArray teachers = new JsonArray();
			JsonArray parents = new JsonArray();
			for (JsonObject u : s.users) {
				int t = State.num(u, "userType", 0);
				if (t == 1) teachers.add(contact(u, user));
				if (t == 2 && State.num(u, "classId", 0) == classId && State.num(u, "userId", 0) != uid) parents.add(contact(u, user));
			}
			groups.add(group("teachers" + classId, "老师", 1, teachers));
			groups.add(group(String.valueOf(classId), "家长", 2, parents));
		}
		JsonArray accounts = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("publicAccounts")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject c = new JsonObject();
			c.addProperty("contactId", a.get("pid").getAsInt());
			c.addProperty("contactName", a.get("name").getAsString());
			c.addProperty("contactType", 9);
			c.addProperty("avatar", a.get("avatar").getAsString());
			c.addProperty("avatarThumb", a.get("avatar").getAsString());
			c.addProperty("phone", "");
			c.addProperty("dialReq", "");
			accounts.add(c);
		}
		groups.add(group("public", "公众号", 9, accounts));
		return groups;
	}

	/** The users a share from the user reaches: its contacts, and the members of its groups as the user's contacts list them. */
	List<JsonObject> receivers(JsonObject user, JsonObject body) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<JsonElement> chosen = new ArrayList<JsonElement>();
		JsonElement cs = body.get("receiverIdsItem");
		if (cs != null && cs.isJsonArray()) cs.getAsJsonArray().forEach(chosen::add);
		JsonElement gs = body.get("groupIdsItem");
		JsonArray groups = contactsOf(user);
		for (JsonElement g : gs != null && gs.isJsonArray() ? gs.getAsJsonArray() : new JsonArray()) {
			for (JsonElement mine : groups) {
				if (State.str(mine.getAsJsonObject(), "groupId", "").equals(State.str(g.getAsJsonObject(), "groupId", null))) {
					mine.getAsJsonObject().getAsJsonArray("items").forEach(chosen::add);
				}
			}
		}
		for (JsonElement c : chosen) {
			JsonObject u = s.user(num(c.getAsJsonObject().get("contactId"), 0), num(c.getAsJsonObject().get("contactType"), 0));
			if (u != null && !out.contains(u)) out.add(u);
		}
		return out;
	}

	/** A public account's article (msgId, title, summary, url, imgUrl), or null. */
	JsonObject article(int msgId) {
		for (JsonElement a : seed.getAsJsonArray("publicAccounts")) {
			for (JsonElement g : a.getAsJsonObject().getAsJsonArray("groups")) {
				for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
					if (i.getAsJsonObject().get("msgId").getAsInt() == msgId) return i.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static ContactsCmds of(Backend b) {
		return all.get(b);
	}

	private static JsonObject result(int state, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("resultState", state);
		r.addProperty("resultMsg", msg);
		return r;
	}

	private String votePage(int detailId) {
		StringBuilder body = new StringBuilder("<ul>");
		for (JsonElement v : seed.getAsJsonArray("votes")) {
			if (v.getAsJsonObject().get("detailId").getAsInt() != detailId) continue;
			for (JsonElement o : v.getAsJsonObject().getAsJsonArray("options")) {
				int id = o.getAsJsonObject().get("id").getAsInt();
				int count = 0;
				if (votes.containsKey(detailId)) {
					for (int chosen : votes.get(detailId).values()) if (chosen == id) count++;
				}
				body.append("<li>").append(o.getAsJsonObject().get("name").getAsString()).append("：").append(count)
						.append("票 <button onclick=\"android.invokeNativeMethodByTag(").append(id).append(",").append(detailId)
						.append(")\">投票</button></li>");
			}
		}
		return AccountCmds.page("投票", body.append("</ul>").toString());
	}

	static void register(final Backend b) {
		final ContactsCmds m = new ContactsCmds(b);
		all.put(b, m);
		final State s = b.state;

		// All contacts (hand-built body, every value a string); the reply is the bare array.
		b.on("10034", (req, reply) -> reply.add(Backend.BARE, m.contactsOf(req.user)));

		// A teacher's look at a parent or a student.
		b.on("10033", (req, reply) -> {
			JsonObject account = req.number("contactType", 0) == 9 ? m.account(req.number("contactId", 0)) : null;
			if (State.num(req.user, "userType", 0) == 1 && account != null) {
				reply.addProperty("userName", account.get("name").getAsString());
				reply.addProperty("userType", "9");
				return;
			}
			JsonObject u = s.user(req.number("contactId", 0), req.number("contactType", 0));
			if (State.num(req.user, "userType", 0) != 1 || u == null) {
				Backend.refuse(reply, "无法查看该联系人");
				return;
			}
			boolean parent = State.num(u, "userType", 0) == 2;
			JsonObject student = parent ? s.user(State.num(u, "studentId", 0), 3) : u;
			JsonObject parentOf = u;
			if (!parent) {
				for (JsonObject p : s.users) {
					if (State.num(p, "userType", 0) == 2 && State.num(p, "studentId", 0) == State.num(u, "userId", 0)) parentOf = p;
				}
			}
			reply.addProperty("userName", State.str(u, "userName", ""));
			reply.addProperty("userType", String.valueOf(State.num(u, "userType", 0)));
			reply.addProperty("stuName", student == null ? "" : State.str(student, "userName", ""));
			reply.addProperty("stuNo", student == null ? "" : String.format("2026%04d", State.num(student, "userId", 0)));
			reply.addProperty("relation", parent ? "家长" : "本人");
			reply.addProperty("phone", State.str(parentOf, "phone", ""));
		});

		// CTD minutes of the ordered plan.
		b.on("30105", (req, reply) -> {
			JsonObject plan = m.plans.get(MessageCmds.key(req.user));
			int minutes = plan == null ? 0 : plan.get("minutes").getAsInt();
			reply.addProperty("packageTime", minutes);
			reply.addProperty("remainTime", plan == null ? 0 : Math.max(0, minutes - plan.get("used").getAsInt()));
			reply.addProperty("isOpenCTD", plan == null ? 0 : 1);
		});

		// The dial request a contact's dialReq names: only with the role code and an ordered plan.
		b.onGet("/mobile/pull/ctd/dial", q -> {
			String[] from = String.valueOf(q.get("from")).split("_");
			JsonObject caller = from.length == 2 ? s.user(num(new JsonPrimitive(from[0]), 0), num(new JsonPrimitive(from[1]), 0)) : null;
			JsonObject plan = caller == null ? null : m.plans.get(MessageCmds.key(caller));
			if (plan == null || !State.str(caller, "roleCode", "").contains("QunLiaoCtdV2")) return result(Backend.REFUSED, "您尚未开通CTD通话");
			JsonObject call = new JsonObject();
			call.addProperty("from", q.get("from"));
			call.addProperty("to", q.get("to"));
			call.addProperty("time", MessageCmds.now());
			m.calls.add(call);
			plan.addProperty("used", plan.get("used").getAsInt() + 1);
			return result(1, "呼叫已发起");
		});

		// The plan page and its order: the order is recorded unpaid; an ordered plan answers as opened.
		b.onGet("/mobile/pull/web/ctd/indexCtd", q -> {
			JsonObject plan = m.plans.get(num(q, "userId") + "_" + num(q, "accountType"));
			StringBuilder body = new StringBuilder();
			if (plan != null) body.append("<p>已开通CTD通话，套餐").append(plan.get("minutes").getAsInt()).append("分钟</p>");
			String[] tags = { "zero", "two", "five" };
			for (JsonElement p : m.seed.getAsJsonArray("ctdPlans")) {
				JsonObject o = p.getAsJsonObject();
				body.append("<p>").append(o.get("name").getAsString()).append("：每月").append(o.get("minutes").getAsInt())
						.append("分钟 <button onclick=\"android.invokeNativeMethodByTag('/ctd/ctdOpen/")
						.append(tags[o.get("type").getAsInt()]).append("')\">开通</button></p>");
			}
			return new JsonPrimitive(AccountCmds.page("CTD通话", body.toString()));
		});
		b.onGet("/mobile/pull/web/ctd/butCtd", q -> {
			String user = num(q, "userId") + "_" + num(q, "accountType");
			if (m.plans.containsKey(user)) return result(1, "CTD通话开通成功");
			JsonObject order = new JsonObject();
			order.addProperty("user", user);
			order.addProperty("type", q.containsKey("type") ? num(q, "type") : 0);
			order.addProperty("time", MessageCmds.now());
			m.orders.add(order);
			return result(1, "订购申请已提交，完成支付后开通");
		});

		// Share into the app: a chat row (text or pictures) for each receiver.
		b.on("10182", (req, reply) -> {
			List<JsonObject> to = m.receivers(req.user, req.body);
			if (to.isEmpty()) {
				Backend.refuse(reply, "请选择接收人");
				return;
			}
			for (JsonObject u : to) {
				JsonObject item = MessageCmds.chatItem("S" + (++m.seq), req.user, 0, req.text("content"));
				if (req.body.has("images")) item.add("images", req.body.get("images"));
				s.deliver(State.num(u, "userId", 0), State.num(u, "userType", 0), item);
			}
		});

		// A public account's articles newer than dt; an account that is gone answers 5.
		b.on("10029", (req, reply) -> {
			JsonObject a = m.account(req.number("pid", 0));
			if (a == null) {
				reply.addProperty("resultState", 5);
				reply.addProperty("resultMsg", "该公众号已不存在");
				return;
			}
			String dt = req.text("dt") == null ? "" : req.text("dt");
			String last = dt;
			JsonArray items = new JsonArray();
			for (JsonElement g : a.getAsJsonArray("groups")) {
				String created = g.getAsJsonObject().get("createDt").getAsString();
				if (created.compareTo(dt) > 0) items.add(g);
				if (created.compareTo(last) > 0) last = created;
			}
			reply.add("items", items);
			reply.addProperty("dt", last);
		});

		// A reply to a public account (detailId = pid) gets the account's answer; others are comments.
		final Backend.Cmd comment = b.answerOf("100213");
		b.on("100213", (req, reply) -> {
			JsonObject a = m.account(req.number("detailId", 0));
			if (a == null) {
				if (comment != null) comment.answer(req, reply);
				List<JsonObject> cs = AccountCmds.publicComments;
				if (!cs.isEmpty() && !cs.get(cs.size() - 1).has("createTime")) cs.get(cs.size() - 1).addProperty("createTime", MessageCmds.now());
				return;
			}
			JsonObject r = new JsonObject();
			r.addProperty("user", MessageCmds.key(req.user));
			r.addProperty("pid", a.get("pid").getAsInt());
			r.addProperty("content", req.text("content"));
			r.addProperty("time", MessageCmds.now());
			m.replies.add(r);
			reply.addProperty("content", a.get("autoReply").getAsString() + req.text("content"));
		});

		// An article's comments, newest first, a page at a time.
		b.on("100214", (req, reply) -> {
			String id = req.text("detailId");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement c : m.seed.getAsJsonArray("comments")) {
				if (c.getAsJsonObject().get("detailId").getAsString().equals(id)) found.add(0, c.getAsJsonObject());
			}
			for (JsonObject c : AccountCmds.publicComments) {
				if (id != null && id.equals(State.str(c, "detailId", ""))) {
					JsonObject o = new JsonObject();
					o.addProperty("name", State.str(c, "userName", ""));
					o.addProperty("createTime", State.str(c, "createTime", ""));
					o.addProperty("content", State.str(c, "content", ""));
					found.add(0, o);
				}
			}
			int size = Math.max(1, req.number("pageSize", 10));
			int from = (Math.max(1, req.number("page", 1)) - 1) * size;
			JsonArray items = new JsonArray();
			for (int i = from; i < Math.min(found.size(), from + size); i++) items.add(found.get(i));
			reply.add("items", items);
		});

		// The vote page, and a vote (one per user and vote).
		b.onGet("/mobile/admin/vote/show.do", q -> {
			int detailId = num(q, "detailId");
			if (!"voteOption".equals(q.get("action"))) return new JsonPrimitive(m.votePage(detailId));
			if (!m.votes.containsKey(detailId)) m.votes.put(detailId, new HashMap<String, Integer>());
			String user = num(q, "userId") + "_" + num(q, "userType");
			if (m.votes.get(detailId).containsKey(user)) return result(Backend.REFUSED, "您已经投过票了");
			m.votes.get(detailId).put(user, num(q, "optionId"));
			return result(1, "投票成功");
		});
		for (JsonElement e : m.seed.getAsJsonArray("publicAccounts")) {
			for (JsonElement g : e.getAsJsonObject().getAsJsonArray("groups")) {
				for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
					final JsonObject item = i.getAsJsonObject();
					String url = item.get("url").getAsString();
					if (url.contains("/article/")) {
						b.onGet(url.substring(url.indexOf("/mobile/")), q -> new JsonPrimitive(AccountCmds.page(
								item.get("title").getAsString(), "<p>" + item.get("summary").getAsString() + "</p>")));
					}
				}
			}
		}
	}
}
