/*
 * The backend replacement's cmds for attendance, exams, timetable, online service and feedback (see Backend).
 * The door cameras and their host (GET /jiankong/api.php) are devices: this file stands in for them too,
 * answering a camera's info with a stream URL served here under /files/.
 * Attendance records, exam scores and timetables are worked out from the seeded students and classes and
 * the asked date, exam or weekday; feedback and online-service messages are kept per user as they come in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SchoolCmds {

	static final String[] EXAMS = {"十月月考", "期中考试"};
	static final String[] SUBJECTS = {"语文", "数学", "英语"};
	/** Timetable rotation: a class's day takes courses from here, shifted by weekday and class. */
	static final String[] COURSES = {"语文", "数学", "英语", "科学", "音乐", "体育", "美术"};

	private static long lastStamp;

	static void register(final Backend b) {
		final State s = b.state;
		// Feedback and online-service messages: "userId_userType" → items, newest last.
		final Map<String, List<JsonObject>> feedback = new HashMap<String, List<JsonObject>>();
		final Map<String, List<JsonObject>> questions = new HashMap<String, List<JsonObject>>();
		b.on("51001", (req, reply) -> {
			JsonArray items = new JsonArray();
			LocalDate day = parseDate(req.text("dateTime"));
			JsonObject child = child(s, req.user);
			if (day != null && child != null) {
				for (JsonObject r : doorRecords(s, day, 0)) {
					if (r.get("studentId").getAsInt() == State.num(child, "userId", 0)) items.add(r);
				}
			}
			reply.add("items", items);
		});
		b.onGet("/jiankong/api.php", q -> {
			JsonObject info = new JsonObject();
			String device = q.get("deviceid");
			if (!"show_caminfo".equals(q.get("method")) || device == null || !device.matches("door-\\d+-(in|out)")
					|| s.classById(Integer.parseInt(device.split("-")[1])) == null) {
				info.addProperty("status", 0);
				return info;
			}
			String key = "camera_" + device + ".mp4";
			synchronized (Uploads.files) {
				// The file served under this .mp4 name holds only the text "camera" and the device
				// id, not video, so a player handed this URL gets no playable stream, unlike a
				// real door camera, which streams recorded video.
				Uploads.files.put(key, ("camera " + device).getBytes(StandardCharsets.UTF_8));
			}
			info.addProperty("status", 1);
			info.addProperty("deviceid", device);
			info.addProperty("url", b.url() + "/files/" + key);
			return info;
		});
		// The teacher's attendance page: the day (date, today when none) and class (classId, every class when none) asked.
		b.onGet("/mobile/pull/webapp/attend/list", q -> {
			LocalDate day = q.containsKey("date") ? parseDate(q.get("date")) : LocalDate.now();
			if (day == null) return page("考勤查询", "<p>日期有误</p>");
			int classId = number(q, "classId", "classId");
			StringBuilder rows = new StringBuilder();
			for (JsonObject c : s.classes) {
				rows.append("<a href=\"?date=").append(day).append("&classId=").append(State.num(c, "id", 0)).append("\">")
						.append(State.str(c, "name", "")).append("</a> ");
			}
			rows.append("<a href=\"?date=").append(day.minusDays(1)).append("&classId=").append(classId).append("\">前一天</a> ")
					.append("<a href=\"?date=").append(day.plusDays(1)).append("&classId=").append(classId).append("\">后一天</a>");
			rows.append("<p>").append(day).append("</p><table>");
			for (JsonObject r : doorRecords(s, day, classId)) {
				rows.append("<tr><td>").append(r.get("name").getAsString()).append("</td><td>")
						.append(r.get("inOrout").getAsInt() == 1 ? "入校" : "出校").append("</td><td>")
						.append(r.get("time").getAsString()).append("</td></tr>");
			}
			return page("考勤查询", rows + "</table>");
		});
		b.onGet("/mobile/pull/webapp/exam/list", q -> {
			JsonObject u = s.user(number(q, "userid", "userId"), userType(s, q));
			if (u == null) return page("成绩", "<p>没有此用户</p>");
			StringBuilder rows = new StringBuilder();
			// A teacher's page is the class asked (classId); a parent's or student's is the child's class.
			JsonObject child = State.num(u, "userType", 0) == 1 ? null : child(s, u);
			int classId = child != null ? State.num(child, "classId", 0) : number(q, "classId", "classId");
			for (int exam = 1; s.classById(classId) != null && exam <= EXAMS.length; exam++) {
				for (int subject = 1; subject <= SUBJECTS.length; subject++) {
					String name = EXAMS[exam - 1] + " " + SUBJECTS[subject - 1];
					String value = child == null ? "平均分 " + average(s, exam, subject, classId)
							: child.get("userName").getAsString() + " " + score(child, exam, subject) + "分";
					rows.append("<li><a href=\"javascript:android.showExamDetail(").append(examId(classId, exam)).append(',').append(subject)
							.append(",'").append(name).append("')\">").append(name).append(" ").append(value).append("</a></li>");
				}
			}
			return page("成绩", "<p id=\"who\"></p><ul>" + rows + "</ul>"
					+ "<script>if(window.android){document.getElementById('who').innerHTML=android.getParma('userName');}</script>");
		});
		b.onGet("/mobile/pull/webapp/exam/analysis", q -> {
			JsonObject u = s.user(number(q, "userId", "userid"), userType(s, q));
			JsonObject child = u == null ? null : child(s, u);
			StringBuilder rows = new StringBuilder();
			for (int subject = 1; subject <= SUBJECTS.length; subject++) {
				rows.append("<tr><td>").append(SUBJECTS[subject - 1]).append("</td>");
				for (int exam = 1; exam <= EXAMS.length; exam++) {
					rows.append("<td>").append(child != null ? score(child, exam, subject) + "" : average(s, exam, subject, 0)).append("</td>");
				}
				rows.append("</tr>");
			}
			return page("成绩趋势", "<table><tr><th></th><th>" + String.join("</th><th>", EXAMS) + "</th></tr>" + rows + "</table>");
		});
		// An exam's id names one class's exam: its students are listed, ranked among them.
		b.on("10162", (req, reply) -> {
			int id = req.number("examId", 0), exam = id % 10, subject = req.number("subjectId", 0);
			int page = Math.max(1, req.number("page", 1)), size = Math.max(1, req.number("pageSize", 100));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject st : s.classById(id / 10) == null ? new ArrayList<JsonObject>() : students(s, id / 10)) {
				if (exam >= 1 && exam <= EXAMS.length && subject >= 1 && subject <= SUBJECTS.length) {
					all.add(result(s, st, exam, subject));
				}
			}
			JsonArray items = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
			reply.add("items", items);
		});
		b.on("10163", (req, reply) -> {
			int id = req.number("examId", 0), exam = id % 10, subject = req.number("subjectId", 0);
			JsonObject child = child(s, req.user);
			if (child == null || id != examId(State.num(child, "classId", 0), exam) || exam < 1 || exam > EXAMS.length
					|| subject < 1 || subject > SUBJECTS.length) {
				Backend.refuse(reply, "没有该考试成绩");
				return;
			}
			for (Map.Entry<String, com.google.gson.JsonElement> e : result(s, child, exam, subject).entrySet()) {
				reply.add(e.getKey(), e.getValue());
			}
			JsonObject teacher = classTeacher(s, State.num(child, "classId", 0));
			if (teacher == null) return;
			reply.addProperty("teacherId", State.str(teacher, "userId", ""));
			reply.addProperty("teacherName", State.str(teacher, "userName", ""));
			reply.addProperty("teacherAvatar", State.str(teacher, "avatarThumb", ""));
		});
		b.on("10131", (req, reply) -> {
			int weekDay = req.number("weekDay", 0);
			JsonObject c = s.classById(req.number("classId", 0));
			JsonArray items = new JsonArray();
			if (c != null && weekDay >= 1 && weekDay <= 5) {
				int shift = weekDay + State.num(c, "id", 0);
				int[] perType = {4, 3};
				int n = 0;
				for (int type = 0; type < perType.length; type++) {
					for (int sort = 1; sort <= perType[type]; sort++) {
						JsonObject item = new JsonObject();
						item.addProperty("type", type);
						item.addProperty("sort", sort);
						item.addProperty("course", COURSES[(shift + n++) % COURSES.length]);
						items.add(item);
					}
				}
			}
			reply.add("items", items);
		});
		b.on("10201", (req, reply) -> {
			List<JsonObject> mine = listOf(questions, req.user);
			int page = Math.max(1, req.number("page", 1)), size = Math.max(1, req.number("pageSize", 25));
			JsonArray items = new JsonArray();
			for (int i = mine.size() - 1 - (page - 1) * size; i >= 0 && i > mine.size() - 1 - page * size; i--) {
				items.add(mine.get(i));
			}
			reply.add("items", items);
		});
		b.on("10202", (req, reply) -> {
			String content = req.text("content");
			if (content == null || content.trim().isEmpty()) {
				Backend.refuse(reply, "留言内容不能为空");
				return;
			}
			JsonObject q = new JsonObject();
			q.addProperty("askContent", content);
			q.addProperty("askDateTime", stamp());
			q.addProperty("isNeedReply", req.number("isNeedReply", 0));
			listOf(questions, req.user).add(q);
			reply.addProperty("resultMsg", "留言成功");
		});
		b.on("10091", (req, reply) -> {
			List<JsonObject> mine = listOf(feedback, req.user);
			String cursor = req.text("updateTime");
			boolean pull = req.number("isPull", 1) == 1;
			int size = Math.max(1, req.number("pageSize", 5));
			JsonArray items = new JsonArray();
			for (int i = mine.size() - 1; i >= 0 && items.size() < size; i--) {
				String t = mine.get(i).get("dateTime").getAsString();
				if (cursor == null || cursor.isEmpty() || (pull ? t.compareTo(cursor) > 0 : t.compareTo(cursor) < 0)) {
					items.add(mine.get(i));
				}
			}
			reply.add("items", items);
		});
		b.on("10092", (req, reply) -> {
			String content = req.text("content");
			if (content == null || content.trim().isEmpty()) {
				Backend.refuse(reply, "反馈内容不能为空");
				return;
			}
			JsonObject f = new JsonObject();
			f.addProperty("content", content);
			f.addProperty("dateTime", stamp());
			f.addProperty("model", req.text("model"));
			listOf(feedback, req.user).add(f);
		});
	}

	/** A parent's child or the student; null for a teacher. */
	static JsonObject child(State s, JsonObject u) {
		if (u == null) return null;
		int type = State.num(u, "userType", 0);
		if (type == 3) return u;
		return type == 2 ? s.user(State.num(u, "studentId", 0), 3) : null;
	}

	/** The class's own teacher, else a teacher of no one class (who teaches every class); null when none. */
	static JsonObject classTeacher(State s, int classId) {
		JsonObject any = null;
		for (JsonObject u : s.users) {
			if (State.num(u, "userType", 0) != 1) continue;
			if (State.num(u, "classId", 0) == classId) return u;
			if (any == null && State.num(u, "classId", 0) == 0) any = u;
		}
		return any;
	}

	static List<JsonObject> students(State s, int classId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject u : s.users) {
			if (State.num(u, "userType", 0) == 3 && (classId == 0 || State.num(u, "classId", 0) == classId)) list.add(u);
		}
		return list;
	}

	/** Each student is let in and out through the class door's cameras on a school day. */
	static List<JsonObject> doorRecords(State s, LocalDate day, int classId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) return list;
		for (JsonObject st : students(s, classId)) {
			int id = State.num(st, "userId", 0);
			for (int inOut = 1; inOut <= 2; inOut++) {
				JsonObject r = new JsonObject();
				r.addProperty("studentId", id);
				r.addProperty("name", State.str(st, "userName", ""));
				r.addProperty("icno", String.format("IC%06d", id));
				r.addProperty("stuType", 0);
				r.addProperty("time", day.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
						+ (inOut == 1 ? String.format(" 07:%02d:00", 30 + id % 20) : String.format(" 16:%02d:00", 30 + id % 20)));
				r.addProperty("inOrout", inOut);
				r.addProperty("deviceid", "door-" + State.num(st, "classId", 0) + (inOut == 1 ? "-in" : "-out"));
				list.add(r);
			}
		}
		return list;
	}

	/** A class's exam id: the class id, then the exam's number in EXAMS. */
	static int examId(int classId, int exam) {
		return classId * 10 + exam;
	}

	static int score(JsonObject student, int exam, int subject) {
		return 60 + (State.num(student, "userId", 0) * 7 + exam * 13 + subject * 5) % 40;
	}

	static String average(State s, int exam, int subject, int classId) {
		List<JsonObject> list = students(s, classId);
		double sum = 0;
		for (JsonObject st : list) sum += score(st, exam, subject);
		return list.isEmpty() ? "" : String.format("%.1f", sum / list.size());
	}

	static int rank(List<JsonObject> among, JsonObject student, int exam, int subject) {
		int rank = 1;
		for (JsonObject o : among) {
			if (score(o, exam, subject) > score(student, exam, subject)) rank++;
		}
		return rank;
	}

	/** One student's result as ExamDetail / ExamStudentOrParentResponse read it. */
	static JsonObject result(State s, JsonObject st, int exam, int subject) {
		int classId = State.num(st, "classId", 0);
		JsonObject r = new JsonObject();
		r.addProperty("studentNumber", String.valueOf(State.num(st, "userId", 0)));
		r.addProperty("name", State.str(st, "userName", ""));
		r.addProperty("score", String.valueOf(score(st, exam, subject)));
		r.addProperty("average", average(s, exam, subject, classId));
		r.addProperty("classOrder", String.valueOf(rank(students(s, classId), st, exam, subject)));
		r.addProperty("gradeOrder", String.valueOf(rank(students(s, 0), st, exam, subject)));
		return r;
	}

	static LocalDate parseDate(String text) {
		try {
			return text == null ? null : LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int number(Map<String, String> q, String name, String other) {
		String v = q.containsKey(name) ? q.get(name) : q.get(other);
		try {
			return v == null ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The page's user: the account's role with that userId. */
	static int userType(State s, Map<String, String> q) {
		int id = number(q, "userid", "userId");
		for (JsonObject u : s.rolesOf(String.valueOf(q.get("account")))) {
			if (State.num(u, "userId", 0) == id) return State.num(u, "userType", 0);
		}
		return 0;
	}

	static List<JsonObject> listOf(Map<String, List<JsonObject>> store, JsonObject user) {
		String key = State.num(user, "userId", 0) + "_" + State.num(user, "userType", 0);
		if (!store.containsKey(key)) store.put(key, new ArrayList<JsonObject>());
		return store.get(key);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss", one second past the last stamp at least, so time cursors tell items apart. */
	static synchronized String stamp() {
		lastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, lastStamp + 1000);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastStamp));
	}

	static JsonPrimitive page(String title, String body) {
		return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>");
	}
}
