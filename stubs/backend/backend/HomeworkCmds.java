/*
 * The backend replacement's cmds for homework, notices and student comments (see Backend):
 * homework (10061 list, 10062 assign) and notices (10051 list, 10052 publish) kept per class, so a
 * teacher's lists show what they sent and a parent's or student's what was sent to their class; student
 * comments (10071 the teacher's sent comments, 10072 the students of one, 10073 one student's history,
 * 10074 templates, 10075 send). The subjects and comment templates come from the "homework" part of stubs/data/backend-seed.json.
 * It also answers the teacher's classes and students, a parent's children and the subjects
 * (20005-20008) when no other area does. What is sent is counted for its receivers' cmds 20010/20011
 * (MessageCmds.news).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class HomeworkCmds {

	private final State s;
	private final JsonObject seed = Backend.seed("homework");
	private final List<JsonObject> homework = new ArrayList<JsonObject>();
	private final List<JsonObject> notices = new ArrayList<JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private int nextId = 1;
	private long lastTime;

	private HomeworkCmds(State s) {
		this.s = s;
	}

	static void register(final Backend b) {
		final HomeworkCmds h = new HomeworkCmds(b.state);
		final State s = b.state;
		if (!b.handles("20005")) b.on("20005", (req, reply) -> reply.add("items", h.classesOf(req.user)));
		if (!b.handles("20006")) b.on("20006", (req, reply) -> reply.add("items", h.students(req.number("id", 0))));
		if (!b.handles("20007")) b.on("20007", (req, reply) -> {
			JsonArray items = new JsonArray();
			int childId = State.num(req.user, "studentId", 0);
			if (State.num(req.user, "userType", 0) == 2 && s.user(childId, 3) != null) items.add(h.student(s.user(childId, 3)));
			reply.addProperty("count", items.size());
			reply.add("items", items);
		});
		if (!b.handles("20008")) b.on("20008", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonElement e : h.seed.getAsJsonArray("subjects")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("iconUrl", b.url() + "/files/subject_" + o.get("id").getAsInt() + ".png");
				items.add(o);
			}
			reply.add("items", items);
		});

		b.on("10062", (req, reply) -> {
			JsonObject c = s.classById(req.number("classId", 0));
			JsonObject subject = h.subject(req.number("subjectId", 0));
			if (!h.isTeacher(req.user) || c == null || subject == null) {
				Backend.refuse(reply, "班级或课程不存在");
				return;
			}
			String content = req.text("content");
			if ((content == null || content.trim().isEmpty()) && req.text("original") == null) {
				Backend.refuse(reply, "内容不能为空");
				return;
			}
			JsonObject w = new JsonObject();
			w.addProperty("homeworkId", h.nextId++);
			w.addProperty("subject", State.str(subject, "name", ""));
			w.addProperty("classId", State.num(c, "id", 0));
			w.addProperty("className", State.str(c, "name", ""));
			w.addProperty("title", State.str(c, "name", "") + State.str(subject, "name", "") + "作业");
			w.addProperty("content", content == null ? "" : content);
			w.addProperty("thumb", req.text("thumb"));
			w.addProperty("original", req.text("original"));
			Date now = h.now();
			w.addProperty("dateTime", format(now));
			Calendar due = Calendar.getInstance();
			due.setTime(now);
			due.add(Calendar.DATE, 1);
			w.addProperty("finishDateTime", format(due.getTime()));
			w.addProperty("senderId", State.num(req.user, "userId", 0));
			h.homework.add(w);
			h.tellClass(b, State.num(c, "id", 0), "10061", w);
		});
		b.on("10061", (req, reply) -> reply.add("items", h.page(h.homework, req, "senderId")));

		b.on("10052", (req, reply) -> {
			JsonObject c = s.classById(req.number("classId", 0));
			String title = req.text("title");
			String content = req.text("content");
			String start = req.text("startDate");
			String end = req.text("endDate");
			if (!h.isTeacher(req.user) || c == null) {
				Backend.refuse(reply, "班级不存在");
				return;
			}
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()
					|| start == null || end == null || start.compareTo(end) > 0) {
				Backend.refuse(reply, "通知标题、内容或有效期有误");
				return;
			}
			JsonObject n = new JsonObject();
			n.addProperty("id", h.nextId++);
			n.addProperty("senderId", State.num(req.user, "userId", 0));
			n.addProperty("senderName", State.str(req.user, "userName", ""));
			n.addProperty("title", title);
			n.addProperty("content", content);
			n.addProperty("type", 1);
			n.addProperty("startDate", start);
			n.addProperty("endDate", end);
			n.addProperty("classId", State.num(c, "id", 0));
			n.addProperty("dateTime", format(h.now()));
			h.notices.add(n);
			h.tellClass(b, State.num(c, "id", 0), "10051", n);
		});
		b.on("10051", (req, reply) -> {
			List<JsonObject> typed = new ArrayList<JsonObject>();
			for (JsonObject n : h.notices) {
				if (State.num(n, "type", 0) == req.number("type", 1)) typed.add(n);
			}
			reply.add("items", h.page(typed, req, "senderId"));
		});

		b.on("10075", (req, reply) -> {
			int rank = req.number("rank", 0);
			String text = req.text("comment");
			List<JsonObject> students = new ArrayList<JsonObject>();
			for (String id : String.valueOf(req.text("ids")).split(",")) {
				JsonObject st = s.user(parse(id), 3);
				if (st != null) students.add(st);
			}
			if (!h.isTeacher(req.user) || students.isEmpty() || rank < 1 || rank > 5 || text == null
					|| text.trim().isEmpty()) {
				Backend.refuse(reply, "点评对象、评级或评语有误");
				return;
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", h.nextId++);
			c.addProperty("senderId", State.num(req.user, "userId", 0));
			StringBuilder names = new StringBuilder();
			JsonArray ids = new JsonArray();
			for (JsonObject st : students) {
				names.append(names.length() == 0 ? "" : ",").append(State.str(st, "userName", ""));
				ids.add(State.num(st, "userId", 0));
			}
			c.addProperty("name", names.toString());
			c.add("studentIds", ids);
			c.addProperty("content", text);
			c.addProperty("rank", rank);
			c.addProperty("dateTime", format(h.now()));
			h.comments.add(c);
			for (JsonObject st : students) {
				for (JsonObject u : s.users) {
					if (u == st || State.num(u, "studentId", 0) == State.num(st, "userId", -1)) {
						MessageCmds.news(b, State.num(u, "userId", 0), State.num(u, "userType", 0), "10073", c);
					}
				}
			}
		});
		b.on("10071", (req, reply) -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : h.comments) {
				if (State.num(c, "senderId", 0) == State.num(req.user, "userId", -1) && h.isTeacher(req.user)) mine.add(c);
			}
			reply.add("items", h.cursor(mine, req));
		});
		b.on("10072", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonObject c : h.comments) {
				if (State.num(c, "id", 0) != req.number("id", 0)) continue;
				for (JsonElement id : c.getAsJsonArray("studentIds")) items.add(h.student(s.user(id.getAsInt(), 3)));
			}
			reply.add("items", items);
		});
		b.on("10073", (req, reply) -> {
			int studentId = req.number("id", 0);
			int type = State.num(req.user, "userType", 0);
			int own = type == 2 ? State.num(req.user, "studentId", 0) : State.num(req.user, "userId", 0);
			if (type != 1 && studentId != own) {
				Backend.refuse(reply, "无权查看该学生的点评");
				return;
			}
			List<JsonObject> about = new ArrayList<JsonObject>();
			for (JsonObject c : h.comments) {
				for (JsonElement id : c.getAsJsonArray("studentIds")) {
					if (id.getAsInt() == studentId) about.add(c);
				}
			}
			reply.add("items", h.cursor(about, req));
		});
		b.on("10074", (req, reply) -> reply.add("items", h.seed.getAsJsonArray("commentTemplates")));
	}

	boolean isTeacher(JsonObject user) {
		return user != null && State.num(user, "userType", 0) == 1;
	}

	/** Counts a new item for the class's parents and students (cmds 20010/20011). */
	void tellClass(Backend b, int classId, String cmd, JsonObject item) {
		for (JsonObject u : s.users) {
			if (State.num(u, "userType", 0) != 1 && State.num(u, "classId", 0) == classId) {
				MessageCmds.news(b, State.num(u, "userId", 0), State.num(u, "userType", 0), cmd, item);
			}
		}
	}

	/** The items a user sees: a teacher what they sent, others what was sent to their class; then by cursor. */
	JsonArray page(List<JsonObject> all, Backend.Request req, String senderField) {
		List<JsonObject> seen = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			boolean mine = isTeacher(req.user) ? State.num(o, senderField, 0) == State.num(req.user, "userId", -1)
					: State.num(o, "classId", 0) == State.num(req.user, "classId", -1);
			if (mine) seen.add(o);
		}
		return cursor(seen, req);
	}

	/** Newest first; isPull 1 gives what is newer than updateTime, 0 what is older; at most pageSize. */
	JsonArray cursor(List<JsonObject> items, Backend.Request req) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(items);
		Collections.sort(sorted, Comparator.comparing((JsonObject o) -> State.str(o, "dateTime", "")).reversed());
		String from = req.text("updateTime");
		boolean newer = req.number("isPull", 1) == 1;
		int size = req.number("pageSize", 10);
		JsonArray out = new JsonArray();
		for (JsonObject o : sorted) {
			String t = State.str(o, "dateTime", "");
			if (from != null && !from.isEmpty() && (newer ? t.compareTo(from) <= 0 : t.compareTo(from) >= 0)) continue;
			if (out.size() < size) out.add(o);
		}
		return out;
	}

	JsonArray classesOf(JsonObject user) {
		JsonArray items = new JsonArray();
		for (JsonObject c : s.classes) {
			if (isTeacher(user) || State.num(c, "id", 0) == State.num(user, "classId", -1)) items.add(c);
		}
		return items;
	}

	JsonArray students(int classId) {
		JsonArray items = new JsonArray();
		for (JsonObject u : s.users) {
			if (State.num(u, "userType", 0) == 3 && State.num(u, "classId", 0) == classId) {
				// The class is the one asked for: the app sets it on the items (setClassIdToItems).
				JsonObject st = student(u);
				st.remove("classId");
				st.remove("className");
				items.add(st);
			}
		}
		return items;
	}

	/** A student as the app's Student reads it. */
	JsonObject student(JsonObject u) {
		JsonObject st = new JsonObject();
		st.addProperty("id", State.num(u, "userId", 0));
		st.addProperty("name", State.str(u, "userName", ""));
		st.addProperty("avatarThumb", State.str(u, "avatarThumb", ""));
		int classId = State.num(u, "classId", 0);
		st.addProperty("classId", classId);
		JsonObject c = s.classById(classId);
		st.addProperty("className", c == null ? "" : State.str(c, "name", ""));
		return st;
	}

	JsonObject subject(int id) {
		for (JsonElement e : seed.getAsJsonArray("subjects")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** The time of a new item: strictly after the last one, so the app's time cursors never skip it. */
	Date now() {
		long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		lastTime = t;
		return new Date(t);
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static int parse(String n) {
		try {
			return Integer.parseInt(n.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
