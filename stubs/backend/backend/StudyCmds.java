/*
 * The backend replacement's cmds for collections and the study tab (see Backend):
 * collect (10171) and the collection lists (10173, circle posts and album photos as CircleCmds keeps
 * them); the study apps from the "study" part of stubs/data/backend-seed.json: ads (30007), the app square and search
 * (30001), my subscriptions (30002), cancel (30003), trial and order (30004, a purchase: unpaid
 * unless a test called Backend.grantAppOrder), preview pictures (30005), an H5 app's address
 * (10142), and the pages the WebViews and the browser load (app detail, H5 app, download, ad) with
 * the art they show.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StudyCmds {

	static final List<JsonObject> ads = new ArrayList<JsonObject>();
	static final List<JsonObject> apps = new ArrayList<JsonObject>();
	/** "userId_userType" → appId → the subscription (odStatus 2 ordered, 3 unsubscribe pending; orderDate). */
	static final Map<String, Map<Integer, JsonObject>> subscriptions = new HashMap<String, Map<Integer, JsonObject>>();
	/** "userId_userType/appId": trials and orders that are paid for (only Backend.grantAppOrder adds one). */
	static final Set<String> paid = new HashSet<String>();
	/** "userId_userType" → what the user collected, newest last: type, id and the item as 10173 lists it. */
	static final Map<String, List<JsonObject>> collections = new HashMap<String, List<JsonObject>>();

	static void register(final Backend b) {
		if (apps.isEmpty()) {
			JsonObject seed = Backend.seed("study");
			for (JsonElement e : seed.getAsJsonArray("ads")) ads.add(e.getAsJsonObject());
			for (JsonElement e : seed.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
			for (JsonObject ad : ads) art("study_ad_" + ad.get("id").getAsString() + ".png", ad.get("color").getAsString());
			for (JsonObject a : apps) {
				int id = a.get("id").getAsInt();
				art("study_icon_" + id + ".png", "#" + Integer.toHexString(0x404040 + id * 0x0A0B07 & 0xFFFFFF));
				for (int i = 1; i <= a.get("previews").getAsInt(); i++) art("study_preview_" + id + "_" + i + ".png", i % 2 == 0 ? "#808080" : "#C0C0C0");
			}
		}

		b.on("10171", (req, reply) -> {
			int type = req.number("type", 0);
			long id = req.number("id", 0);
			JsonObject item = collectable(type, id);
			if (item == null) {
				Backend.refuse(reply, "收藏的内容不存在");
				return;
			}
			List<JsonObject> mine = collectionsOf(req.user);
			for (JsonObject c : mine) {
				if (c.get("type").getAsInt() == type && c.get("id").getAsLong() == id) {
					Backend.refuse(reply, "您已收藏过该内容");
					return;
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("type", type);
			c.addProperty("id", id);
			c.add("item", item);
			mine.add(c);
			reply.addProperty("resultMsg", "收藏成功");
		});
		b.on("10173", (req, reply) -> {
			int type = req.number("type", 1);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			List<JsonObject> all = collectionsOf(req.user);
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i).get("type").getAsInt() == type) mine.add(all.get(i).getAsJsonObject("item"));
			}
			reply.add("items", Backend.array(page(mine, req.number("page", 1), req.number("pageSize", 20))));
		});

		b.on("30007", (req, reply) -> {
			JsonArray items = new JsonArray();
			for (JsonObject ad : ads) {
				String id = ad.get("id").getAsString();
				JsonObject v = new JsonObject();
				v.addProperty("id", id);
				v.addProperty("name", ad.get("name").getAsString());
				v.addProperty("url", b.url() + "/study/ad?id=" + id);
				v.addProperty("original", b.url() + "/files/study_ad_" + id + ".png");
				v.addProperty("thumb", b.url() + "/files/study_ad_" + id + ".png");
				items.add(v);
			}
			reply.add("items", items);
		});
		// The square: orderType 1 lists the most ordered first, 2 the apps whose name holds searchStr.
		b.on("30001", (req, reply) -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			String search = req.text("searchStr");
			for (JsonObject a : apps) {
				if (req.number("orderType", 1) == 2 && search != null && !a.get("name").getAsString().contains(search.trim())) continue;
				found.add(appInfo(b, a, req.user));
			}
			if (req.number("orderType", 1) == 1) {
				found.sort((x, y) -> y.get("orderCounter").getAsInt() - x.get("orderCounter").getAsInt());
			}
			reply.add("items", Backend.array(page(found, req.number("page", 1), req.number("pageSize", 10))));
			reply.addProperty("total", found.size());
		});
		b.on("30002", (req, reply) -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (Map.Entry<Integer, JsonObject> e : subscriptionsOf(req.user).entrySet()) {
				mine.add(appInfo(b, app(e.getKey()), req.user));
			}
			reply.add("items", Backend.array(page(mine, req.number("page", 1), req.number("pageSize", 25))));
			reply.addProperty("total", mine.size());
		});
		// Cancel: a charged app stays listed as unsubscribe pending, a free one is dropped at once.
		b.on("30003", (req, reply) -> {
			JsonObject a = app(req.number("id", 0));
			JsonObject sub = a == null ? null : subscriptionsOf(req.user).get(a.get("id").getAsInt());
			if (sub == null || sub.get("odStatus").getAsInt() != 2) {
				Backend.refuse(reply, sub == null ? "您尚未订购该应用" : "退订申请已在处理中");
				return;
			}
			if (a.get("isCharge").getAsInt() == 1) {
				sub.addProperty("odStatus", 3);
				reply.addProperty("resultMsg", "退订申请已提交");
			} else {
				subscriptionsOf(req.user).remove(a.get("id").getAsInt());
				reply.addProperty("resultMsg", "退订成功");
			}
		});
		// Trial (requestType 1) and order (2) are purchases: refused as unpaid unless granted.
		b.on("30004", (req, reply) -> {
			JsonObject a = app(req.number("id", 0));
			if (a == null) {
				Backend.refuse(reply, "应用不存在");
				return;
			}
			int id = a.get("id").getAsInt();
			if (!paid.contains(key(req.user) + "/" + id)) {
				Backend.refuse(reply, "尚未支付，订购未生效");
				return;
			}
			subscribe(req.user, id);
			reply.addProperty("resultMsg", req.number("requestType", 2) == 1 ? "体验已开通" : "订购成功");
		});
		b.on("30005", (req, reply) -> {
			JsonObject a = app(req.number("id", 0));
			JsonArray items = new JsonArray();
			for (int i = 1; a != null && i <= a.get("previews").getAsInt(); i++) {
				items.add(b.url() + "/files/study_preview_" + a.get("id").getAsInt() + "_" + i + ".png");
			}
			reply.add("items", items);
		});
		// An H5 app's address, for the user who has it.
		b.on("10142", (req, reply) -> {
			JsonObject a = app(req.number("id", 0));
			JsonObject sub = a == null ? null : subscriptionsOf(req.user).get(a.get("id").getAsInt());
			if (sub == null || a.get("openType").getAsInt() != 1) {
				Backend.refuse(reply, a == null ? "应用不存在" : "您尚未订购该应用");
				return;
			}
			reply.addProperty("url", b.url() + "/study/app?id=" + a.get("id").getAsInt() + "&userId=" + State.num(req.user, "userId", 0)
					+ "&userType=" + State.num(req.user, "userType", 0));
		});

		// The pages: plain HTML (see Backend.sendPlain).
		b.onGet("/mobile/pull/web/thirdparty/detail", q -> {
			JsonObject a = app(parse(q.get("appId")));
			if (a == null) return new JsonPrimitive(html("应用不存在", "<p>应用不存在</p>"));
			JsonObject user = b.state.user(parse(q.get("userId")), parse(q.get("userType")));
			JsonObject sub = user == null ? null : subscriptionsOf(user).get(a.get("id").getAsInt());
			StringBuilder body = new StringBuilder();
			body.append("<h3>").append(a.get("name").getAsString()).append("</h3><p>")
					.append(a.get("isCharge").getAsInt() == 0 ? "免费" : a.get("fee").getAsString()).append("</p><p>")
					.append(a.get("intro").getAsString()).append("</p>");
			if (a.get("previews").getAsInt() > 0) body.append(button("/thirdparty/look", "功能预览"));
			if (sub == null) {
				body.append(button("/thirdparty/try", "免费体验")).append(button("/thirdparty/order", "订购"));
			} else if (sub.get("odStatus").getAsInt() == 2) {
				body.append("<p>已订购</p>").append(button("/thirdparty/cancelorder", "退订"));
			} else {
				body.append("<p>退订中</p>");
			}
			return new JsonPrimitive(html(a.get("name").getAsString(), body.toString()));
		});
		b.onGet("/study/app", q -> {
			JsonObject a = app(parse(q.get("id")));
			String name = a == null ? "应用不存在" : a.get("name").getAsString();
			return new JsonPrimitive(html(name, "<h3>" + name + "</h3><p>" + (a == null ? "" : a.get("intro").getAsString()) + "</p>"));
		});
		b.onGet("/study/download", q -> {
			JsonObject a = app(parse(q.get("id")));
			String name = a == null ? "应用不存在" : a.get("name").getAsString();
			return new JsonPrimitive(html(name, "<h3>" + name + "</h3><p>安装包准备中，请稍后再试。</p>"));
		});
		b.onGet("/study/ad", q -> {
			for (JsonObject ad : ads) {
				if (ad.get("id").getAsString().equals(q.get("id"))) {
					return new JsonPrimitive(html(ad.get("name").getAsString(), "<h3>" + ad.get("name").getAsString() + "</h3>"));
				}
			}
			return new JsonPrimitive(html("活动不存在", "<p>活动不存在</p>"));
		});
	}

	/** The purchase of the app is paid for the user: it is ordered, and a trial or order of it goes through. */
	static void grant(int userId, int userType, int appId) {
		JsonObject user = new JsonObject();
		user.addProperty("userId", userId);
		user.addProperty("userType", userType);
		paid.add(key(user) + "/" + appId);
		subscribe(user, appId);
	}

	private static void subscribe(JsonObject user, int appId) {
		JsonObject sub = new JsonObject();
		sub.addProperty("odStatus", 2);
		sub.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		subscriptionsOf(user).put(appId, sub);
	}

	/** A collected item as 10173 lists it: a circle post (type 1) or an album photo (type 2). */
	private static JsonObject collectable(int type, long id) {
		JsonObject item = new JsonObject();
		if (type == 1) {
			JsonObject p = CircleCmds.find(CircleCmds.posts, "id", id);
			if (p == null) return null;
			for (String k : new String[] {"name", "dateTime", "content", "avatarThumb", "images"}) item.add(k, p.get(k));
		} else if (type == 2) {
			JsonObject p = CircleCmds.find(CircleCmds.photos, "photoId", id);
			if (p == null) return null;
			for (String k : new String[] {"albumId", "photoId", "original", "thumb", "created"}) item.add(k, p.get(k));
			JsonObject album = CircleCmds.find(CircleCmds.albums, "albumId", p.get("albumId").getAsLong());
			item.addProperty("albumname", album == null ? "" : State.str(album, "name", ""));
		} else {
			return null;
		}
		return item;
	}

	/** An app as AppInfo reads it, with the user's own order state. */
	private static JsonObject appInfo(Backend b, JsonObject a, JsonObject user) {
		int id = a.get("id").getAsInt();
		JsonObject v = new JsonObject();
		for (String k : new String[] {"id", "name", "openType", "isCharge", "fee", "type"}) v.add(k, a.get(k));
		v.addProperty("icon", b.url() + "/files/study_icon_" + id + ".png");
		v.addProperty("open", State.str(a, "open", ""));
		v.addProperty("androidPackagename", State.str(a, "androidPackagename", ""));
		v.addProperty("androidDownload", a.has("androidPackagename") ? b.url() + "/study/download?id=" + id : "");
		v.addProperty("appToken", Integer.toHexString((key(user) + "/" + id).hashCode()));
		JsonObject sub = subscriptionsOf(user).get(id);
		int ordered = 0;
		for (Map<Integer, JsonObject> subs : subscriptions.values()) {
			if (subs.containsKey(id)) ordered++;
		}
		v.addProperty("orderCounter", a.get("orderCounter").getAsInt() + ordered);
		v.addProperty("odStatus", sub == null ? 0 : sub.get("odStatus").getAsInt());
		v.addProperty("orderDate", sub == null ? "" : sub.get("orderDate").getAsString());
		v.addProperty("isOrder", sub != null && sub.get("odStatus").getAsInt() == 2 ? 1 : 0);
		return v;
	}

	private static JsonObject app(int id) {
		for (JsonObject a : apps) {
			if (a.get("id").getAsInt() == id) return a;
		}
		return null;
	}

	private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static Map<Integer, JsonObject> subscriptionsOf(JsonObject user) {
		return subscriptions.computeIfAbsent(key(user), k -> new LinkedHashMap<Integer, JsonObject>());
	}

	private static List<JsonObject> collectionsOf(JsonObject user) {
		return collections.computeIfAbsent(key(user), k -> new ArrayList<JsonObject>());
	}

	private static String key(JsonObject user) {
		return State.num(user, "userId", 0) + "_" + State.num(user, "userType", 0);
	}

	private static int parse(String n) {
		try {
			return n == null ? 0 : Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String button(String tag, String text) {
		return "<p><button onclick=\"android.invokeNativeMethodByTag('" + tag + "')\">" + text + "</button></p>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<script>function goBackToPrevView(){history.back();}</script></head><body>" + body + "</body></html>";
	}

	/** A placeholder picture: one solid colour, served under /files/. */
	private static void art(String name, String color) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (Uploads.files) {
			Uploads.files.put(name, out.toByteArray());
		}
	}
}
