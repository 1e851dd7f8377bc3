/*
 * The backend replacement's cmds for message lists, chat, groups, push and mass messages (see Backend).
 *
 * Cmd 10021 (message poll) answers a MessageListResponse built from the user's inbox
 * (State.deliver / takeInbox). An inbox item is one of:
 * - a chat row as ChatMessage reads it: msgId (String), senderId, senderType, senderName, avatar,
 *   avatarThumb, content, messageType (0 chat, 1 mass message, 2 link with pubMsg {title,url,image},
 *   3 group with groupId and groupName), images [{original,thumb}], audios [{url,duration}],
 *   dateTime "yyyy-MM-dd HH:mm:ss";
 * - a public-account row as PublicMessage reads it, told apart by its "pid": pid, name, content,
 *   imgUrl, dt, unReadSum.
 * Other cmd files may call MessageCmds.chatItem(...) to build a chat row and
 * MessageCmds.news(b, userId, userType, cmd, item) to count a new item of a parent module (10051,
 * 10061, 10073, …) for cmds 20010/20011.
 * The push client (GET /push/get?key=userId_userType&mid=…) gets the same inbox items, one
 * MessageListResponse per message.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageCmds {

	private static final Map<Backend, MessageCmds> all = new HashMap<Backend, MessageCmds>();

	private final Backend b;
	private final State s;
	private int seq = 1000;
	private int groupSeq = 500;
	/** Outbox records: sender key, type, msgId, content, images, audios, dateTime, receivers. */
	private final List<JsonObject> outbox = new ArrayList<JsonObject>();
	/** Letters: receiver key, msgId, senderId, senderType, senderName, content, dateTime, isReply, listed. */
	private final List<JsonObject> letters = new ArrayList<JsonObject>();
	/** Groups: id, name, creatorId, creatorType, status, original, thumb, users [{contactId,contactType}]. */
	private final List<JsonObject> groups = new ArrayList<JsonObject>();
	/** Group ids removed for each user since that user's last 10021. */
	private final Map<String, Set<String>> removedGroups = new HashMap<String, Set<String>>();
	/** Items taken by 10021 or push and module news (cmd, time, item), per user, for 20010/20011. */
	private final Map<String, List<JsonObject>> history = new HashMap<String, List<JsonObject>>();
	/** msgIds confirmed by 10022, per user. */
	final Map<String, Set<String>> confirmed = new HashMap<String, Set<String>>();
	private final JsonObject templates = Backend.seed("smsTemplates");

	private MessageCmds(Backend b) {
		this.b = b;
		this.s = b.state;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String key(int userId, int userType) {
		return userId + "_" + userType;
	}

	static String key(JsonObject user) {
		return key(State.num(user, "userId", 0), State.num(user, "userType", 0));
	}

	/** A chat row (inbox item) from the user. */
	static JsonObject chatItem(String msgId, JsonObject from, int messageType, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("msgId", msgId);
		m.addProperty("senderId", State.num(from, "userId", 0));
		m.addProperty("senderType", State.num(from, "userType", 0));
		m.addProperty("senderName", State.str(from, "userName", ""));
		m.addProperty("avatar", State.str(from, "avatar", ""));
		m.addProperty("avatarThumb", State.str(from, "avatarThumb", ""));
		m.addProperty("content", content == null ? "" : content);
		m.addProperty("messageType", messageType);
		m.addProperty("dateTime", now());
		return m;
	}

	/** Counts a new item of a parent module cmd (10051, 10061, 10073, …) for 20010 and lists it in 20011. */
	static void news(Backend b, int userId, int userType, String cmd, JsonObject item) {
		MessageCmds m = all.get(b);
		if (m != null) m.log(key(userId, userType), cmd, item);
	}

	private void log(String user, String cmd, JsonObject item) {
		if (!history.containsKey(user)) history.put(user, new ArrayList<JsonObject>());
		JsonObject h = new JsonObject();
		h.addProperty("cmd", cmd);
		h.addProperty("time", now());
		h.add("item", item);
		history.get(user).add(h);
	}

	private static JsonArray arr(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static int num(JsonElement e) {
		try {
			return e == null || e.isJsonNull() ? 0 : (int) Double.parseDouble(e.getAsString());
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private JsonObject group(int gid) {
		for (JsonObject g : groups) {
			if (State.num(g, "id", 0) == gid) return g;
		}
		return null;
	}

	private static boolean member(JsonObject g, int id, int type) {
		for (JsonElement u : arr(g, "users")) {
			JsonObject o = u.getAsJsonObject();
			if (num(o.get("contactId")) == id && num(o.get("contactType")) == type) return true;
		}
		return false;
	}

	/** The users a mass message reaches: its contacts and the parents of its class groups. */
	private List<JsonObject> receivers(JsonObject body) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement c : arr(body, "receiverIdsItem")) {
			JsonObject u = s.user(num(c.getAsJsonObject().get("contactId")), num(c.getAsJsonObject().get("contactType")));
			if (u != null && !out.contains(u)) out.add(u);
		}
		for (JsonElement g : arr(body, "groupIdsItem")) {
			int classId = num(g.getAsJsonObject().get("groupId"));
			for (JsonObject u : s.users) {
				if (State.num(u, "userType", 0) == 2 && State.num(u, "classId", 0) == classId && !out.contains(u)) out.add(u);
			}
		}
		return out;
	}

	/** The MessageListResponse for the user's pending inbox. */
	private JsonObject takeMessages(JsonObject user) {
		String k = key(user);
		JsonArray items = new JsonArray();
		JsonArray publicItems = new JsonArray();
		for (JsonObject item : s.takeInbox(State.num(user, "userId", 0), State.num(user, "userType", 0))) {
			if (item.has("pid")) {
				publicItems.add(item);
			} else {
				items.add(item);
				log(k, "10021", item);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("resultState", 1);
		r.addProperty("resultMsg", "");
		r.add("items", items);
		r.add("publicItems", publicItems);
		r.addProperty("operationTime", now());
		return r;
	}

	private int unlistedLetters(String k) {
		int n = 0;
		for (JsonObject l : letters) {
			if (k.equals(State.str(l, "to", "")) && !l.has("listed")) n++;
		}
		return n;
	}

	private void letter(JsonObject from, int toId, int toType, String content) {
		JsonObject l = new JsonObject();
		l.addProperty("to", key(toId, toType));
		l.addProperty("msgId", ++seq);
		l.addProperty("senderId", State.num(from, "userId", 0));
		l.addProperty("senderType", State.num(from, "userType", 0));
		l.addProperty("senderName", State.str(from, "userName", ""));
		l.addProperty("content", content);
		l.addProperty("dateTime", now());
		l.addProperty("imageUrl", State.str(from, "avatarThumb", ""));
		l.addProperty("isReply", 0);
		letters.add(l);
	}

	static void register(final Backend b) {
		final MessageCmds m = new MessageCmds(b);
		all.put(b, m);
		final State s = b.state;

		// Message poll: the user's inbox, removed groups and the count of letters not yet listed.
		b.on("10021", (req, reply) -> {
			JsonObject r = m.takeMessages(req.user);
			for (Map.Entry<String, JsonElement> e : r.entrySet()) reply.add(e.getKey(), e.getValue());
			reply.addProperty("h", 20000);
			reply.addProperty("m", 60000);
			reply.addProperty("l", 1800000);
			Set<String> removed = m.removedGroups.remove(key(req.user));
			reply.addProperty("groupIdStrRemore", removed == null ? "" : String.join(",", removed));
			reply.addProperty("mailboxNum", m.unlistedLetters(key(req.user)));
		});
		b.on("10022", (req, reply) -> {
			String k = key(req.user);
			if (!m.confirmed.containsKey(k)) m.confirmed.put(k, new LinkedHashSet<String>());
			for (JsonElement id : arr(req.body, "msgIds")) m.confirmed.get(k).add(id.getAsString());
		});
		b.onGet("/push/get", query -> {
			JsonObject out = new JsonObject();
			JsonArray msgs = new JsonArray();
			String[] k = String.valueOf(query.get("key")).split("_");
			JsonObject user = null;
			for (JsonObject u : s.users) {
				if (k.length == 2 && key(u).equals(k[0] + "_" + k[1])) user = u;
			}
			if (user != null) {
				JsonObject r = m.takeMessages(user);
				if (r.getAsJsonArray("items").size() + r.getAsJsonArray("publicItems").size() > 0) {
					JsonObject msg = new JsonObject();
					msg.addProperty("msg", r.toString());
					msg.addProperty("mid", ++m.seq);
					msgs.add(msg);
				}
			}
			out.add("msgs", msgs);
			return out;
		});
		// New counts per parent module since dateTime, and the role codes now granted.
		b.on("20010", (req, reply) -> {
			String k = key(req.user);
			String since = String.valueOf(req.text("dateTime"));
			JsonArray items = new JsonArray();
			for (JsonElement c : arr(req.body, "items")) {
				String cmd = c.getAsString();
				int n = 0;
				if ("10021".equals(cmd) && s.inbox.containsKey(k)) {
					for (JsonObject i : s.inbox.get(k)) {
						if (State.str(i, "dateTime", "").compareTo(since) > 0) n++;
					}
				} else if ("10026".equals(cmd)) {
					for (JsonObject l : m.letters) {
						if (k.equals(State.str(l, "to", "")) && State.str(l, "dateTime", "").compareTo(since) > 0) n++;
					}
				} else if (m.history.containsKey(k)) {
					for (JsonObject h : m.history.get(k)) {
						if (cmd.equals(h.get("cmd").getAsString()) && h.get("time").getAsString().compareTo(since) > 0) n++;
					}
				}
				JsonObject item = new JsonObject();
				item.addProperty("cmd", cmd);
				item.addProperty("newCount", n);
				items.add(item);
			}
			reply.add("items", items);
			reply.addProperty("dateTime", now());
			reply.addProperty("roleCode", State.str(req.user, "roleCode", ""));
		});
		// The items behind those counts: chat rows, notices, homework and comments since dateTime.
		b.on("20011", (req, reply) -> {
			String k = key(req.user);
			String since = String.valueOf(req.text("dateTime"));
			JsonObject items = new JsonObject();
			for (JsonElement c : arr(req.body, "items")) items.add("cmd_" + c.getAsString(), new JsonArray());
			if (m.history.containsKey(k)) {
				for (JsonObject h : m.history.get(k)) {
					JsonArray list = items.getAsJsonArray("cmd_" + h.get("cmd").getAsString());
					if (list != null && h.get("time").getAsString().compareTo(since) >= 0) list.add(h.get("item"));
				}
			}
			if (s.inbox.containsKey(k) && items.has("cmd_10021")) {
				for (JsonObject i : s.inbox.get(k)) {
					if (!i.has("pid")) items.getAsJsonArray("cmd_10021").add(i);
				}
			}
			reply.add("items", items);
			reply.addProperty("dateTime", now());
		});

		// Chat: one contact (messageType 0) or a group (3).
		b.on("10031", (req, reply) -> {
			String msgId = m.nextId();
			int type = req.number("messageType", 0);
			JsonObject item = chatItem(msgId, req.user, type, req.text("content"));
			item.add("images", arr(req.body, "images"));
			item.add("audios", arr(req.body, "audios"));
			if (type == 3) {
				JsonObject g = m.group(req.number("id", 0));
				if (g == null || State.num(g, "status", 1) != 1
						|| !member(g, State.num(req.user, "userId", 0), State.num(req.user, "userType", 0))) {
					Backend.refuse(reply, "该群已解散或您已不在群中");
					return;
				}
				item.addProperty("groupId", State.num(g, "id", 0));
				item.addProperty("groupName", State.str(g, "name", ""));
				for (JsonElement u : arr(g, "users")) {
					JsonObject o = u.getAsJsonObject();
					if (num(o.get("contactId")) == State.num(req.user, "userId", 0)
							&& num(o.get("contactType")) == State.num(req.user, "userType", 0)) continue;
					s.deliver(num(o.get("contactId")), num(o.get("contactType")), item.deepCopy());
				}
			} else {
				JsonObject to = s.user(req.number("contactId", 0), req.number("contactType", 0));
				if (to == null) {
					Backend.refuse(reply, "该联系人不存在");
					return;
				}
				s.deliver(State.num(to, "userId", 0), State.num(to, "userType", 0), item);
			}
			reply.addProperty("msgId", msgId);
			reply.addProperty("dateTime", item.get("dateTime").getAsString());
		});

		// Mass message: to each receiver's inbox (messageType 1) and the sender's outbox (type 1).
		b.on("10023", (req, reply) -> {
			List<JsonObject> to = m.receivers(req.body);
			if (to.isEmpty()) {
				Backend.refuse(reply, "没有接收人");
				return;
			}
			String msgId = m.nextId();
			JsonObject item = chatItem(msgId, req.user, 1, req.text("content"));
			item.add("images", arr(req.body, "images"));
			item.add("audios", arr(req.body, "audios"));
			JsonArray names = new JsonArray();
			for (JsonObject u : to) {
				s.deliver(State.num(u, "userId", 0), State.num(u, "userType", 0), item.deepCopy());
				names.add(State.str(u, "userName", ""));
			}
			JsonObject out = new JsonObject();
			out.addProperty("from", key(req.user));
			out.addProperty("type", 1);
			out.addProperty("msgId", Integer.parseInt(msgId));
			out.addProperty("content", State.str(item, "content", ""));
			out.add("images", item.get("images"));
			out.add("audios", item.get("audios"));
			out.addProperty("dateTime", item.get("dateTime").getAsString());
			out.add("names", names);
			StringBuilder receiver = new StringBuilder();
			for (JsonElement n : names) receiver.append(receiver.length() == 0 ? "" : "、").append(n.getAsString());
			out.addProperty("receiver", receiver.toString());
			out.addProperty("receiverCount", names.size());
			m.outbox.add(out);
		});
		b.on("10024", (req, reply) -> {
			reply.add("templates", m.templates.get("templates"));
			reply.add("items", m.templates.get("items"));
		});
		// Outbox (with "type") or mailbox (letters to the user), newest first.
		b.on("10026", (req, reply) -> {
			String k = key(req.user);
			int pageSize = req.number("pageSize", 10);
			int page = req.number("page", 1);
			String dateTime = req.text("dateTime");
			JsonArray items = new JsonArray();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (req.body.has("type")) {
				boolean newer = req.number("isPull", 1) == 1;
				for (JsonObject o : m.outbox) {
					if (!k.equals(State.str(o, "from", "")) || State.num(o, "type", 0) != req.number("type", 1)) continue;
					String t = State.str(o, "dateTime", "");
					if (dateTime == null || dateTime.isEmpty() || (newer ? t.compareTo(dateTime) > 0 : t.compareTo(dateTime) < 0)) rows.add(o);
				}
				java.util.Collections.reverse(rows);
				for (int i = 0; i < rows.size() && i < pageSize; i++) {
					JsonObject o = rows.get(i).deepCopy();
					o.remove("from");
					o.remove("names");
					items.add(o);
				}
			} else {
				for (JsonObject l : m.letters) {
					if (k.equals(State.str(l, "to", ""))) rows.add(l);
				}
				java.util.Collections.reverse(rows);
				for (int i = (page - 1) * pageSize; i >= 0 && i < rows.size() && i < page * pageSize; i++) {
					rows.get(i).addProperty("listed", true);
					JsonObject o = rows.get(i).deepCopy();
					o.remove("to");
					o.remove("listed");
					items.add(o);
				}
			}
			reply.add("items", items);
			reply.addProperty("page", page);
		});
		b.on("10027", (req, reply) -> {
			JsonArray names = new JsonArray();
			for (JsonObject o : m.outbox) {
				if (State.num(o, "msgId", 0) == req.number("msgId", 0) && key(req.user).equals(State.str(o, "from", ""))) {
					names = o.getAsJsonArray("names");
				}
			}
			reply.add("items", names);
		});
		// A school SMS (receiverId) or a letter reply (receiveId): a letter in the receiver's mailbox.
		b.on("10028", (req, reply) -> {
			boolean mail = req.body.has("receiveId");
			JsonObject to = mail ? s.user(req.number("receiveId", 0), req.number("receiveType", 1))
					: s.user(req.number("receiverId", 0), req.number("receiverType", 0));
			String content = req.text("content");
			if (to == null || content == null || content.trim().isEmpty()) {
				Backend.refuse(reply, to == null ? "接收人不存在" : "内容不能为空");
				return;
			}
			m.letter(req.user, State.num(to, "userId", 0), State.num(to, "userType", 0), content);
			if (mail) {
				for (JsonObject l : m.letters) {
					if (key(req.user).equals(State.str(l, "to", "")) && State.num(l, "senderId", 0) == State.num(to, "userId", 0)) {
						l.addProperty("isReply", 1);
					}
				}
			}
		});

		// Groups.
		b.on("10191", (req, reply) -> {
			JsonObject g = new JsonObject();
			int gid = ++m.groupSeq;
			g.addProperty("id", gid);
			g.addProperty("name", String.valueOf(req.text("name")));
			g.addProperty("creatorId", State.num(req.user, "userId", 0));
			g.addProperty("creatorType", State.num(req.user, "userType", 0));
			g.addProperty("status", 1);
			g.addProperty("original", "");
			g.addProperty("thumb", "");
			JsonArray users = new JsonArray();
			JsonObject me = new JsonObject();
			me.addProperty("contactId", State.num(req.user, "userId", 0));
			me.addProperty("contactType", State.num(req.user, "userType", 0));
			users.add(me);
			g.add("users", users);
			for (JsonElement u : arr(req.body, "users")) {
				JsonObject o = new JsonObject();
				o.addProperty("contactId", num(u.getAsJsonObject().get("contactId")));
				o.addProperty("contactType", num(u.getAsJsonObject().get("contactType")));
				if (!member(g, num(o.get("contactId")), num(o.get("contactType")))) users.add(o);
			}
			m.groups.add(g);
			reply.addProperty("gid", String.valueOf(gid));
		});
		b.on("10192", (req, reply) -> {
			JsonObject g = m.group(req.number("gid", 0));
			if (g == null || State.num(g, "creatorId", 0) != State.num(req.user, "userId", 0)
					|| State.num(g, "creatorType", 0) != State.num(req.user, "userType", 0)) {
				Backend.refuse(reply, "只有群主可以修改群");
				return;
			}
			JsonArray users = new JsonArray();
			JsonObject me = new JsonObject();
			me.addProperty("contactId", State.num(req.user, "userId", 0));
			me.addProperty("contactType", State.num(req.user, "userType", 0));
			users.add(me);
			for (JsonElement u : arr(req.body, "users")) {
				JsonObject o = new JsonObject();
				o.addProperty("contactId", num(u.getAsJsonObject().get("contactId")));
				o.addProperty("contactType", num(u.getAsJsonObject().get("contactType")));
				if (s.user(num(o.get("contactId")), num(o.get("contactType"))) == null) {
					Backend.refuse(reply, "成员不存在");
					return;
				}
				if (num(o.get("contactId")) != State.num(req.user, "userId", 0) || num(o.get("contactType")) != State.num(req.user, "userType", 0)) users.add(o);
			}
			g.add("users", users);
			if (req.text("name") != null) g.addProperty("name", req.text("name"));
		});
		b.on("10193", (req, reply) -> {
			JsonObject g = m.group(req.number("gid", 0));
			if (g == null) {
				Backend.refuse(reply, "群不存在");
				return;
			}
			for (String f : new String[] { "name", "creatorId", "creatorType", "status", "original", "thumb" }) reply.add(f, g.get(f));
			if (!member(g, State.num(req.user, "userId", 0), State.num(req.user, "userType", 0)) && State.num(g, "status", 1) == 1) {
				reply.addProperty("status", 2);
			}
			JsonArray users = new JsonArray();
			for (JsonElement u : arr(g, "users")) {
				JsonObject o = u.getAsJsonObject();
				JsonObject who = s.user(num(o.get("contactId")), num(o.get("contactType")));
				JsonObject gm = o.deepCopy();
				gm.addProperty("contactName", who == null ? "" : State.str(who, "userName", ""));
				gm.addProperty("avatar", who == null ? "" : State.str(who, "avatar", ""));
				gm.addProperty("avatarThumb", who == null ? "" : State.str(who, "avatarThumb", ""));
				gm.addProperty("phone", who == null ? "" : State.str(who, "phone", ""));
				gm.addProperty("messageEnable", 1);
				users.add(gm);
			}
			reply.add("users", users);
		});
		b.on("10194", (req, reply) -> {
			JsonObject g = m.group(req.number("gid", 0));
			if (g == null || State.num(g, "creatorId", 0) != State.num(req.user, "userId", 0)
					|| State.num(g, "creatorType", 0) != State.num(req.user, "userType", 0)) {
				Backend.refuse(reply, "只有群主可以解散群");
				return;
			}
			g.addProperty("status", 3);
			for (JsonElement u : arr(g, "users")) {
				JsonObject o = u.getAsJsonObject();
				String k = key(num(o.get("contactId")), num(o.get("contactType")));
				if (k.equals(key(req.user))) continue;
				if (!m.removedGroups.containsKey(k)) m.removedGroups.put(k, new LinkedHashSet<String>());
				m.removedGroups.get(k).add(String.valueOf(State.num(g, "id", 0)));
			}
		});
		b.on("10195", (req, reply) -> {
			JsonObject g = m.group(req.number("gid", 0));
			if (g == null || !member(g, State.num(req.user, "userId", 0), State.num(req.user, "userType", 0))) {
				Backend.refuse(reply, "您不在该群中");
				return;
			}
			JsonArray users = new JsonArray();
			for (JsonElement u : arr(g, "users")) {
				JsonObject o = u.getAsJsonObject();
				if (num(o.get("contactId")) != State.num(req.user, "userId", 0) || num(o.get("contactType")) != State.num(req.user, "userType", 0)) users.add(o);
			}
			g.add("users", users);
		});
		b.on("10196", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonObject g : m.groups) {
				if (State.num(g, "status", 1) == 1 && member(g, State.num(req.user, "userId", 0), State.num(req.user, "userType", 0))) {
					JsonObject o = g.deepCopy();
					o.remove("users");
					items.add(o);
				}
			}
			reply.add("items", items);
		});
	}
}
