/*
 * The backend replacement's cmds for questions and answers, the school magazine and QR codes
 * (see Backend): subjects (20008) and grades (10085) of the school, questions listed by
 * subject, grade, status and asker (10081), their answers (10082), asking (10083, which binds the
 * asker's grade, 10086) and answering (10084); magazine issues (50001), their menus (50002) and
 * read counts (50003), with the chapter pages served at /mobile/pull/magazine/{postId}/{chapterId}.
 * Its questions, answers and magazine issues are built here in code, not read from the seed file; their
 * pictures and voice notes are kept in the file store (Uploads) and served under /files/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class AskReplyCmds {

	static final String[] SUBJECTS = { "语文", "数学", "英语" };
	static final String[] GRADES = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级" };
	/** Questions, newest last; each keeps its answers and the asker's id and type. */
	static final List<JsonObject> questions = new ArrayList<JsonObject>();
	/** The grade each asker ("userId_userType") chose at the first question. */
	static final Map<String, Integer> boundGrades = new HashMap<String, Integer>();
	static final List<JsonObject> magazines = new ArrayList<JsonObject>();
	/** postId → read count. */
	static final Map<Integer, Integer> reads = new HashMap<Integer, Integer>();
	private static int nextId = 1;
	private static long lastTime;

	static void register(final Backend b) {
		seed(b);
		if (!b.handles("20008")) b.on("20008", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (int i = 0; i < SUBJECTS.length; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("id", i + 1);
				o.addProperty("name", SUBJECTS[i]);
				o.addProperty("iconUrl", b.url() + "/files/subject_" + (i + 1) + ".png");
				items.add(o);
			}
			reply.add("items", items);
		});
		b.on("10085", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (int i = 0; i < GRADES.length; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("id", i + 1);
				o.addProperty("name", GRADES[i]);
				items.add(o);
			}
			reply.add("items", items);
		});
		b.on("10086", (req, reply) -> {
			Integer grade = boundGrades.get(key(req.user));
			reply.addProperty("gradeId", grade == null ? 0 : grade);
		});
		// Newest first, page by page; status 1 waits for an answer, 2 has one; questioner 0 = mine.
		b.on("10081", (req, reply) -> {
			int subject = req.number("id", 0), grade = req.number("gradeId", 0), status = req.number("status", 0);
			boolean mine = req.number("questioner", 1) == 0;
			int page = Math.max(1, req.number("page", 1)), size = req.number("pageSize", 10);
			List<JsonObject> hits = new ArrayList<JsonObject>();
			for (int i = questions.size() - 1; i >= 0; i--) {
				JsonObject q = questions.get(i);
				if (subject != 0 && q.get("subjectId").getAsInt() != subject) continue;
				if (grade != 0 && q.get("gradeId").getAsInt() != grade) continue;
				if (status != 0 && q.get("status").getAsInt() != status) continue;
				if (mine && !q.get("owner").getAsString().equals(key(req.user))) continue;
				hits.add(q);
			}
			JsonArray items = new JsonArray();
			for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) items.add(view(hits.get(i)));
			reply.add("items", items);
		});
		b.on("10082", (req, reply) -> {
			JsonObject q = question(req.number("id", 0));
			if (q == null) {
				Backend.refuse(reply, "该问题已被删除");
				return;
			}
			reply.add("items", q.getAsJsonArray("answers").deepCopy());
		});
		b.on("10083", (req, reply) -> {
			int subject = req.number("subjectId", 0), grade = req.number("gradeId", 0);
			if (subject < 1 || subject > SUBJECTS.length || grade < 1 || grade > GRADES.length) {
				Backend.refuse(reply, "请选择年级和科目");
				return;
			}
			boundGrades.put(key(req.user), grade);
			ask(req.user, subject, grade, req.text("content"), req.body.get("audio"), req.body.get("image"));
			reply.addProperty("resultMsg", "提问成功");
		});
		b.on("10084", (req, reply) -> {
			JsonObject q = question(req.number("id", 0));
			if (q == null) {
				Backend.refuse(reply, "该问题已被删除");
				return;
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", nextId++);
			a.addProperty("content", req.text("content") == null ? "" : req.text("content"));
			a.addProperty("answerer", State.str(req.user, "userName", ""));
			a.addProperty("avatarThumb", State.str(req.user, "avatarThumb", ""));
			a.add("images", images(req.body.get("image")));
			if (req.body.has("audio")) a.add("audio", req.body.get("audio"));
			a.addProperty("dateTime", now());
			q.getAsJsonArray("answers").add(a);
			q.addProperty("status", 2);
			reply.addProperty("resultMsg", "回答成功");
		});

		// The magazine: every issue is new (status 2) to a client that has none (no updateTime).
		b.on("50001", (req, reply) -> {
			String since = req.text("updateTime");
			JsonArray items = new JsonArray();
			JsonArray readItems = new JsonArray();
			for (JsonObject m : magazines) {
				int postId = m.get("postId").getAsInt();
				if (since == null || since.isEmpty() || m.get("updated").getAsString().compareTo(since) > 0) {
					JsonObject o = m.deepCopy();
					o.remove("updated");
					o.remove("menu");
					o.addProperty("status", 2);
					o.addProperty("readNumber", reads.get(postId));
					items.add(o);
				}
				JsonObject r = new JsonObject();
				r.addProperty("postId", postId);
				r.addProperty("readNumber", reads.get(postId));
				readItems.add(r);
			}
			reply.add("items", items);
			reply.add("readItems", readItems);
			JsonObject ad = new JsonObject();
			ad.addProperty("adImage", b.url() + "/files/magazine_ad.png");
			JsonArray ads = new JsonArray();
			ads.add(ad);
			reply.add("adItems", ads);
			reply.addProperty("updateTime", now());
		});
		b.on("50002", (req, reply) -> {
			JsonObject m = magazine(req.number("postId", 0));
			if (m == null) {
				Backend.refuse(reply, "该期杂志不存在");
				return;
			}
			JsonObject menu = m.getAsJsonObject("menu");
			reply.add("headChapterIds", menu.get("headChapterIds"));
			reply.add("items", menu.get("items"));
		});
		b.on("50003", (req, reply) -> {
			int postId = req.number("postId", 0);
			if (magazine(postId) == null) {
				Backend.refuse(reply, "该期杂志不存在");
				return;
			}
			reads.put(postId, reads.get(postId) + 1);
		});
		for (JsonObject m : magazines) {
			for (JsonElement d : m.getAsJsonObject("menu").getAsJsonArray("items")) {
				for (JsonElement c : d.getAsJsonObject().getAsJsonArray("chapters")) {
					final JsonObject chapter = c.getAsJsonObject();
					final String title = m.get("name").getAsString() + " · " + chapter.get("title").getAsString();
					b.onGet("/mobile/pull/magazine/" + m.get("postId").getAsInt() + "/" + chapter.get("chapterId").getAsInt(),
							query -> new JsonPrimitive("<html><head><meta charset=\"utf-8\"><title>" + title
									+ "</title></head><body><h1>" + title + "</h1><p>" + chapter.get("category").getAsString()
									+ "</p></body></html>"));
				}
			}
		}
	}

	private static void seed(Backend b) {
		if (!questions.isEmpty()) return;
		file("subject_1.png", png(Color.RED));
		file("subject_2.png", png(Color.BLUE));
		file("subject_3.png", png(Color.GREEN));
		file("question_picture.png", png(Color.ORANGE));
		file("question_voice.mp3", "ID3 voice".getBytes());
		file("magazine_ad.png", png(Color.MAGENTA));
		JsonObject student = b.state.user(31, 3), teacher = b.state.user(1, 1);
		JsonObject audio = new JsonObject();
		audio.addProperty("url", b.url() + "/files/question_voice.mp3");
		audio.addProperty("duration", 5);
		JsonObject image = new JsonObject();
		image.addProperty("original", b.url() + "/files/question_picture.png");
		image.addProperty("thumb", b.url() + "/files/question_picture.png");
		JsonObject q = ask(student, 2, 3, "两位数乘两位数怎么列竖式？", audio, image);
		JsonObject a = new JsonObject();
		a.addProperty("id", nextId++);
		a.addProperty("content", "先用个位去乘，再用十位去乘，最后相加。");
		a.addProperty("answerer", State.str(teacher, "userName", ""));
		a.addProperty("avatarThumb", "");
		a.add("images", new JsonArray());
		a.add("audio", audio.deepCopy());
		a.addProperty("dateTime", now());
		q.getAsJsonArray("answers").add(a);
		q.addProperty("status", 2);
		ask(b.state.user(32, 3), 1, 3, "“再接再厉”的“厉”是哪个厉？", null, null);

		String[][] issues = { { "春季刊", "校园生活" }, { "夏季刊", "学习园地" } };
		for (int i = 0; i < issues.length; i++) {
			int postId = i + 1;
			file("magazine_cover_" + postId + ".png", png(i == 0 ? Color.CYAN : Color.YELLOW));
			JsonObject m = new JsonObject();
			m.addProperty("name", issues[i][0]);
			m.addProperty("postId", postId);
			m.addProperty("category", issues[i][1]);
			m.addProperty("coverThumb", b.url() + "/files/magazine_cover_" + postId + ".png");
			m.addProperty("coverOriginal", b.url() + "/files/magazine_cover_" + postId + ".png");
			m.addProperty("postNumber", postId);
			m.addProperty("postDate", "2024-0" + (3 * postId) + "-01");
			m.addProperty("updated", now());
			JsonArray directories = new JsonArray();
			String[] names = { "校园新闻", "学生作品" };
			for (int d = 0; d < names.length; d++) {
				JsonObject dir = new JsonObject();
				dir.addProperty("directoryId", d + 1);
				dir.addProperty("directoryLogo", b.url() + "/files/magazine_cover_" + postId + ".png");
				dir.addProperty("directoryName", names[d]);
				JsonArray chapters = new JsonArray();
				for (int c = 1; c <= 2; c++) {
					JsonObject ch = new JsonObject();
					ch.addProperty("chapterId", d * 2 + c);
					ch.addProperty("category", names[d]);
					ch.addProperty("title", names[d] + " 第" + c + "篇");
					ch.addProperty("headImage", b.url() + "/files/magazine_cover_" + postId + ".png");
					chapters.add(ch);
				}
				dir.add("chapters", chapters);
				directories.add(dir);
			}
			JsonObject menu = new JsonObject();
			menu.addProperty("headChapterIds", "1,3");
			menu.add("items", directories);
			m.add("menu", menu);
			magazines.add(m);
			reads.put(postId, 0);
		}
	}

	private static JsonObject ask(JsonObject user, int subject, int grade, String content, JsonElement audio, JsonElement image) {
		JsonObject q = new JsonObject();
		q.addProperty("id", nextId++);
		q.addProperty("owner", key(user));
		q.addProperty("subjectId", subject);
		q.addProperty("gradeId", grade);
		q.addProperty("subject", SUBJECTS[subject - 1]);
		q.addProperty("grade", GRADES[grade - 1]);
		q.addProperty("content", content == null ? "" : content);
		q.addProperty("questioner", State.str(user, "userName", ""));
		q.addProperty("avatarThumb", State.str(user, "avatarThumb", ""));
		q.add("images", images(image));
		if (audio != null && !audio.isJsonNull()) q.add("audio", audio);
		q.addProperty("status", 1);
		q.addProperty("dateTime", now());
		q.add("answers", new JsonArray());
		questions.add(q);
		return q;
	}

	/** A question as AskReplyListItem reads it. */
	private static JsonObject view(JsonObject q) {
		JsonObject o = q.deepCopy();
		o.remove("answers");
		o.remove("owner");
		return o;
	}

	private static JsonArray images(JsonElement image) {
		JsonArray a = new JsonArray();
		if (image != null && !image.isJsonNull()) a.add(image);
		return a;
	}

	private static JsonObject question(int id) {
		for (JsonObject q : questions) {
			if (q.get("id").getAsInt() == id) return q;
		}
		return null;
	}

	private static JsonObject magazine(int postId) {
		for (JsonObject m : magazines) {
			if (m.get("postId").getAsInt() == postId) return m;
		}
		return null;
	}

	private static String key(JsonObject user) {
		return State.num(user, "userId", 0) + "_" + State.num(user, "userType", 0);
	}

	private static void file(String name, byte[] data) {
		synchronized (Uploads.files) {
			Uploads.files.put(name, data);
		}
	}

	/** A plain one-colour square picture. */
	static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String now() {
		long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		lastTime = t;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}
}
