/*
 * The backend replacement's cmds for home-school circle and class albums (see Backend):
 * posts with their comments and praises per scope (1 class, 2 teachers, 3 school: 10041-10049; posting
 * needs the paid role code JiaXiaoQuanV2),
 * my messages (replies and praises on my posts, 10046), sharing into a circle (the same paid code) or to
 * chat contacts (10181), and class
 * albums with their photos, likes and comments (10121-10128, 101210, 101212).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CircleCmds {

	static final List<JsonObject> posts = new ArrayList<JsonObject>();
	static final Set<Integer> deletedPosts = new HashSet<Integer>();
	/** My messages: each carries "owner" ("userId_userType") besides the HomeSchoolCircleMyMessage fields. */
	static final List<JsonObject> myMessages = new ArrayList<JsonObject>();
	static final List<JsonObject> albums = new ArrayList<JsonObject>();
	static final List<JsonObject> photos = new ArrayList<JsonObject>();
	private static int nextId = 1;
	private static long lastTime;

	static void register(final Backend b) {
		final State s = b.state;
		// The feed: newest first, newer (isPull 1) or older (isPull 0) than updateTime.
		b.on("10041", (req, reply) -> {
			int type = req.number("type", 1);
			String time = req.text("updateTime");
			boolean newer = req.number("isPull", 1) == 1;
			JsonArray items = new JsonArray();
			for (int i = posts.size() - 1; i >= 0 && items.size() < req.number("pageSize", 20); i--) {
				JsonObject p = posts.get(i);
				if (p.get("type").getAsInt() != type || !sees(s, req.user, p)) continue;
				String at = p.get("dateTime").getAsString();
				if (time != null && !time.isEmpty() && (newer ? at.compareTo(time) <= 0 : at.compareTo(time) >= 0)) continue;
				items.add(view(p, req.user));
			}
			reply.add("items", items);
		});
		// A post: only with the paid circle role code, as the app's circle tab asks for it.
		b.on("10042", (req, reply) -> {
			if (refusedCircle(req, reply)) return;
			JsonObject p = new JsonObject();
			p.addProperty("id", nextId++);
			p.addProperty("type", req.number("type", 1));
			p.add("images", req.body.has("images") ? req.body.get("images") : new JsonArray());
			p.add("audios", req.body.has("audios") ? req.body.get("audios") : new JsonArray());
			post(s, req.user, p, req.text("content"));
		});
		b.on("10043", (req, reply) -> {
			JsonObject p = find(posts, "id", req.number("id", 0));
			if (p == null) {
				Backend.refuse(reply, "该动态已被删除");
				return;
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId++);
			c.addProperty("name", State.str(req.user, "userName", ""));
			c.addProperty("content", req.text("content"));
			c.addProperty("avatarThumb", State.str(req.user, "avatarThumb", ""));
			c.addProperty("dateTime", now());
			p.getAsJsonArray("comments").add(c);
			notifyOwner(p, req.user, 1, req.text("content"));
		});
		b.on("10044", (req, reply) -> {
			JsonObject p = find(posts, "id", req.number("id", 0));
			if (p == null) {
				Backend.refuse(reply, "该动态已被删除");
				return;
			}
			JsonArray praises = p.getAsJsonArray("praises");
			String me = key(req.user);
			if (contains(praises, me)) {
				Backend.refuse(reply, "您已经点过赞了");
			} else {
				praises.add(me);
				notifyOwner(p, req.user, 2, "赞了你的动态");
			}
			reply.addProperty("count", praises.size());
		});
		b.on("10045", (req, reply) -> {
			JsonObject p = find(posts, "id", req.number("id", 0));
			JsonArray items = new JsonArray();
			if (p != null) {
				JsonArray comments = p.getAsJsonArray("comments");
				for (int i = comments.size() - 1; i >= 0 && items.size() < req.number("pageSize", 50); i--) {
					items.add(comments.get(i));
				}
			}
			reply.add("items", items);
		});
		b.on("10046", (req, reply) -> {
			String time = req.text("updateTime");
			JsonArray items = new JsonArray();
			for (JsonObject m : myMessages) {
				if (!m.get("owner").getAsString().equals(key(req.user))) continue;
				if (time != null && !time.isEmpty() && m.get("dateTime").getAsString().compareTo(time) <= 0) continue;
				JsonObject item = m.deepCopy();
				item.remove("owner");
				items.add(item);
			}
			reply.add("items", items);
		});
		b.on("10047", (req, reply) -> {
			JsonObject p = find(posts, "id", req.number("id", 0));
			JsonArray items = new JsonArray();
			if (p != null && sees(s, req.user, p)) items.add(view(p, req.user));
			reply.add("items", items);
		});
		b.on("10048", (req, reply) -> {
			JsonObject p = find(posts, "id", req.number("id", 0));
			if (p == null || !key(req.user).equals(p.get("senderId").getAsInt() + "_" + p.get("senderType").getAsInt())) {
				Backend.refuse(reply, "只能删除自己发布的动态");
				return;
			}
			posts.remove(p);
			deletedPosts.add(p.get("id").getAsInt());
			reply.addProperty("resultMsg", "删除成功");
		});
		// Deleted post ids between the page's first and last id.
		b.on("10049", (req, reply) -> {
			int from = Math.min(req.number("fid", 0), req.number("lid", 0));
			int to = Math.max(req.number("fid", 0), req.number("lid", 0));
			JsonArray items = new JsonArray();
			for (int id : deletedPosts) {
				if (id >= from && id <= to) items.add(id);
			}
			reply.add("items", items);
		});
		// Share a post (type 1), a photo (2) or a public-account article (3) into a circle (mothed 1) or to chats (2).
		b.on("10181", (req, reply) -> {
			int type = req.number("type", 0);
			int id = req.number("id", 0);
			JsonObject p = new JsonObject();
			p.addProperty("id", nextId++);
			p.addProperty("type", req.number("jxqType", 1));
			JsonArray images = new JsonArray();
			String content = req.text("content");
			JsonObject article = type == 3 ? ContactsCmds.of(b).article(id) : null;
			if (type == 1) {
				JsonObject from = find(posts, "id", id);
				if (from == null) {
					Backend.refuse(reply, "该动态已被删除");
					return;
				}
				content = from.get("content").getAsString();
				if (from.has("images")) images = from.getAsJsonArray("images").deepCopy();
			} else if (type == 2) {
				JsonObject photo = find(photos, "photoId", id);
				if (photo == null) {
					Backend.refuse(reply, "该照片已被删除");
					return;
				}
				JsonObject image = new JsonObject();
				image.add("original", photo.get("original"));
				image.add("thumb", photo.get("thumb"));
				images.add(image);
				content = "";
			} else if (type == 3) {
				if (article == null) {
					Backend.refuse(reply, "该文章已不存在");
					return;
				}
				content = article.get("title").getAsString() + " " + article.get("url").getAsString();
				String picture = article.get("imgUrl").getAsString();
				if (!picture.isEmpty()) {
					JsonObject image = new JsonObject();
					image.addProperty("original", picture);
					image.addProperty("thumb", picture);
					images.add(image);
				}
			}
			if (req.number("mothed", 0) == 2) {
				// To a chat: each chosen contact and each member of a chosen group gets a chat row in the next
				// message poll; an article comes as a link row.
				JsonObject item = MessageCmds.chatItem("share" + nextId++, req.user, article == null ? 0 : 2,
						article == null ? content : article.get("title").getAsString());
				item.add("images", article == null ? images : new JsonArray());
				if (article != null) {
					JsonObject link = new JsonObject();
					link.add("title", article.get("title"));
					link.add("url", article.get("url"));
					link.add("image", article.get("imgUrl"));
					item.add("pubMsg", link);
				}
				for (JsonObject u : ContactsCmds.of(b).receivers(req.user, req.body)) {
					s.deliver(State.num(u, "userId", 0), State.num(u, "userType", 0), item.deepCopy());
				}
				reply.addProperty("resultMsg", "分享成功");
				return;
			}
			if (refusedCircle(req, reply)) return;
			p.add("images", images);
			p.add("audios", new JsonArray());
			post(s, req.user, p, content == null ? "" : content);
			p.addProperty("sharedType", type);
			p.addProperty("sharedId", id);
			reply.addProperty("resultMsg", "分享成功");
		});

		// Class albums. A parent's requests carry no classId: the parent's own class is meant.
		b.on("10121", (req, reply) -> {
			int classId = req.number("classId", State.num(req.user, "classId", 0));
			int page = Math.max(1, req.number("page", 1));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (int i = albums.size() - 1; i >= 0; i--) {
				if (albums.get(i).get("classId").getAsInt() == classId) mine.add(albums.get(i));
			}
			JsonArray items = new JsonArray();
			for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) items.add(albumView(mine.get(i), true));
			reply.add("items", items);
		});
		b.on("10122", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonObject p : photos) {
				if (p.get("albumId").getAsLong() == req.number("albumId", 0)) items.add(photoView(p));
			}
			reply.add("items", items);
		});
		b.on("10123", (req, reply) -> {
			JsonObject p = find(photos, "photoId", req.number("photoId", 0));
			if (p == null) {
				Backend.refuse(reply, "该照片已被删除");
				return;
			}
			StringBuilder likers = new StringBuilder();
			for (JsonElement who : p.getAsJsonArray("likes")) {
				String[] u = who.getAsString().split("_");
				JsonObject liker = s.user(Integer.parseInt(u[0]), Integer.parseInt(u[1]));
				if (likers.length() > 0) likers.append(",");
				likers.append(liker == null ? "" : State.str(liker, "userName", ""));
			}
			reply.addProperty("likers", likers.toString());
			reply.addProperty("likes", p.getAsJsonArray("likes").size());
			reply.addProperty("isLike", contains(p.getAsJsonArray("likes"), key(req.user)) ? 1 : 0);
			reply.addProperty("comments", p.getAsJsonArray("comments").size());
			reply.add("items", p.getAsJsonArray("comments"));
		});
		b.on("10124", (req, reply) -> {
			String name = req.text("name");
			if (name == null || name.trim().isEmpty()) {
				Backend.refuse(reply, "相册名称不能为空");
				return;
			}
			JsonObject a = new JsonObject();
			a.addProperty("albumId", nextId++);
			a.addProperty("classId", req.number("classId", State.num(req.user, "classId", 0)));
			a.addProperty("name", name);
			a.addProperty("created", now());
			albums.add(a);
			reply.addProperty("albumId", a.get("albumId").getAsLong());
		});
		b.on("10125", (req, reply) -> {
			JsonObject a = find(albums, "albumId", req.number("albumId", 0));
			if (a == null) {
				Backend.refuse(reply, "相册不存在");
				return;
			}
			JsonElement items = req.body.get("items");
			for (JsonElement e : items == null ? new JsonArray() : items.getAsJsonArray()) {
				JsonObject p = new JsonObject();
				p.addProperty("photoId", nextId++);
				p.add("albumId", a.get("albumId"));
				p.add("original", e.getAsJsonObject().get("original"));
				p.add("thumb", e.getAsJsonObject().get("thumb"));
				p.addProperty("created", now());
				p.addProperty("uploader", key(req.user));
				p.add("likes", new JsonArray());
				p.add("comments", new JsonArray());
				photos.add(p);
			}
		});
		// type 1 comments the photo, type 2 likes it.
		b.on("10126", (req, reply) -> {
			JsonObject p = find(photos, "photoId", req.number("photoId", 0));
			if (p == null) {
				Backend.refuse(reply, "该照片已被删除");
				return;
			}
			if (req.number("type", 1) == 2) {
				if (contains(p.getAsJsonArray("likes"), key(req.user))) {
					Backend.refuse(reply, "您已经赞过了");
					return;
				}
				p.getAsJsonArray("likes").add(key(req.user));
			} else {
				JsonObject c = new JsonObject();
				c.addProperty("name", State.str(req.user, "userName", ""));
				c.addProperty("content", req.text("content"));
				p.getAsJsonArray("comments").add(c);
			}
			reply.addProperty("commentId", nextId++);
		});
		b.on("10127", (req, reply) -> {
			int classId = req.number("classId", State.num(req.user, "classId", 0));
			JsonArray items = new JsonArray();
			for (int i = albums.size() - 1; i >= 0; i--) {
				if (albums.get(i).get("classId").getAsInt() == classId) items.add(albumView(albums.get(i), false));
			}
			reply.add("items", items);
		});
		b.on("10128", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonObject p : photos) {
				if (p.get("uploader").getAsString().equals(key(req.user))) items.add(photoView(p));
			}
			reply.add("items", items);
		});
		b.on("101210", (req, reply) -> {
			JsonObject a = find(albums, "albumId", req.number("albumId", 0));
			if (a == null || State.num(req.user, "userType", 0) != 1) {
				Backend.refuse(reply, a == null ? "相册不存在" : "只有老师可以删除相册");
				return;
			}
			albums.remove(a);
			photos.removeIf(p -> p.get("albumId").getAsLong() == a.get("albumId").getAsLong());
		});
		b.on("101212", (req, reply) -> {
			JsonObject p = find(photos, "photoId", req.number("photoId", 0));
			if (p == null || State.num(req.user, "userType", 0) != 1) {
				Backend.refuse(reply, p == null ? "该照片已被删除" : "只有老师可以删除照片");
				return;
			}
			photos.remove(p);
		});
	}

	/** Stores a new post p (id, type, images, audios set) from the user. */
	/** Refuses a user without the paid circle role code; true when refused. */
	private static boolean refusedCircle(Backend.Request req, JsonObject reply) {
		if (State.str(req.user, "roleCode", "").contains("JiaXiaoQuanV2")) return false;
		Backend.refuse(reply, "您尚未开通家校圈业务");
		return true;
	}

	private static void post(State s, JsonObject user, JsonObject p, String content) {
		p.addProperty("senderId", State.num(user, "userId", 0));
		p.addProperty("senderType", State.num(user, "userType", 0));
		p.addProperty("classId", State.num(user, "classId", 0));
		p.addProperty("dateTime", now());
		p.addProperty("content", content == null ? "" : content);
		p.addProperty("name", State.str(user, "userName", ""));
		p.addProperty("avatarThumb", State.str(user, "avatarThumb", ""));
		p.add("praises", new JsonArray());
		p.add("comments", new JsonArray());
		// The app reads a missing "images" as a post without pictures, and takes the first of any list it gets.
		if (p.getAsJsonArray("images").isEmpty()) p.remove("images");
		posts.add(p);
	}

	/** Class circle: the sender's class (a teacher's posts and view cover every class); teachers' circle: teachers only. */
	private static boolean sees(State s, JsonObject user, JsonObject p) {
		int type = p.get("type").getAsInt();
		if (type == 2) return State.num(user, "userType", 0) == 1;
		if (type == 3) return true;
		int mine = State.num(user, "classId", 0);
		int theirs = p.get("classId").getAsInt();
		return State.num(user, "userType", 0) == 1 || theirs == 0 || theirs == mine;
	}

	/** A post as HomeSchoolCircle reads it, for the asking user. */
	private static JsonObject view(JsonObject p, JsonObject user) {
		JsonObject v = p.deepCopy();
		JsonArray praises = (JsonArray) v.remove("praises");
		v.remove("classId");
		v.addProperty("goodCount", praises.size());
		v.addProperty("isPraise", contains(praises, key(user)) ? 1 : 0);
		v.addProperty("commentCount", v.getAsJsonArray("comments").size());
		return v;
	}

	private static void notifyOwner(JsonObject p, JsonObject from, int type, String content) {
		String owner = p.get("senderId").getAsInt() + "_" + p.get("senderType").getAsInt();
		if (owner.equals(key(from))) return;
		JsonObject m = new JsonObject();
		m.addProperty("owner", owner);
		m.addProperty("id", nextId++);
		m.add("dynamicId", p.get("id"));
		m.addProperty("type", type);
		m.addProperty("name", State.str(from, "userName", ""));
		m.addProperty("content", content);
		m.addProperty("avatarThumb", State.str(from, "avatarThumb", ""));
		m.addProperty("dateTime", now());
		myMessages.add(m);
	}

	private static JsonObject albumView(JsonObject a, boolean withPhotos) {
		JsonObject v = a.deepCopy();
		JsonArray items = new JsonArray();
		int likes = 0;
		int comments = 0;
		for (JsonObject p : photos) {
			if (p.get("albumId").getAsLong() != a.get("albumId").getAsLong()) continue;
			likes += p.getAsJsonArray("likes").size();
			comments += p.getAsJsonArray("comments").size();
			items.add(photoView(p));
		}
		v.addProperty("photos", items.size());
		v.addProperty("likes", likes);
		v.addProperty("comments", comments);
		if (withPhotos) v.add("photoItems", items);
		return v;
	}

	private static JsonObject photoView(JsonObject p) {
		JsonObject v = new JsonObject();
		for (String k : new String[] {"albumId", "photoId", "original", "thumb", "created"}) v.add(k, p.get(k));
		return v;
	}

	static JsonObject find(List<JsonObject> list, String field, long id) {
		for (JsonObject o : list) {
			if (o.get(field).getAsLong() == id) return o;
		}
		return null;
	}

	private static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) {
			if (e.getAsString().equals(value)) return true;
		}
		return false;
	}

	private static String key(JsonObject user) {
		return State.num(user, "userId", 0) + "_" + State.num(user, "userType", 0);
	}

	/** The time now, one second past the last one handed out so that every item sorts apart. */
	private static String now() {
		long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
		lastTime = t;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}
}
