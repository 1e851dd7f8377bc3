/*
 * The backend replacement: the school backend can't be had, so this small HTTP server stands in
 * for it on 127.0.0.1. It answers each cmd that the app POSTs (a JSON body with "cmd") from the
 * state it keeps, seeded from stubs/data/backend-seed.json (a school, classes, teachers, parents,
 * students), and changes that state as requests come in. Replies carry resultState/resultMsg as
 * BaseResponse expects and are gzip-compressed where HttpManager reads them through GzipUtil.
 * Tests start it in-process on a free port and point the app at it with the server setting
 * (system property xxt.server); run alone with `java backend.Backend [port]`.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class Backend {

	/** One cmd's answer: fills the reply from the request and the state. */
	interface Cmd {
		void answer(Request request, JsonObject reply);
	}

	/** A request as it came in, with the user its session belongs to (null before login). */
	static class Request {
		final String cmd;
		final JsonObject body;
		final JsonObject user;

		Request(String cmd, JsonObject body, JsonObject user) {
			this.cmd = cmd;
			this.body = body;
			this.user = user;
		}

		String text(String name) {
			JsonElement e = body.get(name);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		int number(String name, int fallback) {
			String t = text(name);
			try {
				return t == null || t.isEmpty() ? fallback : Integer.parseInt(t);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	/** A GET endpoint's answer (plain JSON) from the query parameters and the state. */
	interface Get {
		JsonElement answer(Map<String, String> query);
	}

	private final HttpServer server;
	private final Map<String, Cmd> cmds = new HashMap<String, Cmd>();
	private final Map<String, Get> gets = new HashMap<String, Get>();
	final State state;
	/** Every request body received, in order, for tests and the log. */
	public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());

	public Backend(int port) throws IOException {
		state = State.seeded();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		LoginCmds.register(this);
		AccountCmds.register(this);
		MessageCmds.register(this);
		ContactsCmds.register(this);
		CircleCmds.register(this);
		StudyCmds.register(this);
		HomeworkCmds.register(this);
		SchoolCmds.register(this);
		AskReplyCmds.register(this);
	}

	void on(String cmd, Cmd answer) {
		cmds.put(cmd, answer);
	}

	/** The answer registered so far for a cmd, or null (lets an area hand a shared cmd's other cases on). */
	Cmd answerOf(String cmd) {
		return cmds.get(cmd);
	}

	/**
	 * The resultState of a refusal: AppException names no meaning for it, so the app shows resultMsg,
	 * the reason. A wrong phone number or password answers 2 instead.
	 */
	static final int REFUSED = 10;

	static void refuse(JsonObject reply, String msg) {
		reply.addProperty("resultState", REFUSED);
		reply.addProperty("resultMsg", msg);
	}

	/** A cmd whose reply has no envelope (cmd 10034's bare array) puts that reply under this name. */
	static final String BARE = "__bare";

	/** Whether a cmd already has an answer (lets an area answer a shared cmd only when no other does). */
	boolean handles(String cmd) {
		return cmds.containsKey(cmd);
	}

	/** A GET to this path (e.g. "/push/get"), or a POST of a query as HttpManager.doPost sends, is answered by the handler. */
	void onGet(String path, Get answer) {
		gets.put(path, answer);
	}

	public static Backend start(int port) throws IOException {
		Backend backend = new Backend(port);
		backend.server.start();
		return backend;
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend replacement listening on " + backend.url()
				+ " (start the app with -D" + "xxt.server=" + backend.url() + ")");
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Grants a paid role code (e.g. "JiaXiaoQuanV2") to a user: only tests call this; the seed grants none. */
	public void grantRoleCode(int userId, int userType, String code) {
		synchronized (state) {
			JsonObject u = state.user(userId, userType);
			String codes = State.str(u, "roleCode", "");
			if (!codes.contains(code)) u.addProperty("roleCode", codes.isEmpty() ? code : codes + "," + code);
		}
	}

	/** Takes a role code back (only tests call this, to show a gate refusing after others granted it). */
	public void revokeRoleCode(int userId, int userType, String code) {
		synchronized (state) {
			JsonObject u = state.user(userId, userType);
			String codes = ("," + State.str(u, "roleCode", "") + ",").replace("," + code + ",", ",");
			u.addProperty("roleCode", codes.replaceAll("^,+|,+$", ""));
		}
	}

	/** Pays a user's order of a study app (it is ordered; its trial/order cmd 30004 goes through): only tests call this. */
	public void grantAppOrder(int userId, int userType, int appId) {
		synchronized (state) {
			StudyCmds.grant(userId, userType, appId);
		}
	}

	/** Grants a user an ordered CTD call plan (type 0/1/2 as the order page sends): only tests call this. */
	public void grantCtdPlan(int userId, int userType, int type) {
		synchronized (state) {
			ContactsCmds.grantPlan(this, userId, userType, type);
		}
	}

	/** A copy of the requests received from that index on. */
	public List<JsonObject> receivedSince(int from) {
		synchronized (received) {
			return new ArrayList<JsonObject>(received.subList(from, received.size()));
		}
	}

	/** The last request of that cmd, or null. */
	public JsonObject lastRequest(String cmd) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				JsonElement c = received.get(i).get("cmd");
				if (c != null && cmd.equals(c.getAsString())) return received.get(i);
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] raw = read(exchange.getRequestBody());
			if (path.contains("/upload/")) {
				Uploads.store(this, exchange, path, raw);
				return;
			}
			if (path.startsWith("/files/")) {
				Uploads.serve(this, exchange, path);
				return;
			}
			if ("GET".equals(exchange.getRequestMethod()) || gets.containsKey(path)) {
				Get get = gets.get(path);
				if (get == null) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				JsonObject record = new JsonObject();
				record.addProperty("path", path);
				for (Map.Entry<String, String> e : query.entrySet()) record.addProperty(e.getKey(), e.getValue());
				received.add(record);
				JsonElement reply;
				synchronized (state) {
					reply = get.answer(query);
				}
				if (!"GET".equals(exchange.getRequestMethod()) && !reply.isJsonPrimitive()) {
					// HttpManager.doPost reads the text as ISO-8859-1 and decodes it again as UTF-8: no charset is declared.
					byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "text/plain");
					exchange.sendResponseHeaders(200, bytes.length);
					exchange.getResponseBody().write(bytes);
					return;
				}
				sendPlain(exchange, reply);
				return;
			}
			String text = new String(raw, StandardCharsets.UTF_8);
			// The contacts request is hand-built with a trailing comma before "}": read as it comes.
			JsonObject body = JsonParser.parseString(text.replaceAll(",\\s*}$", "}")).getAsJsonObject();
			received.add(body);
			String cmd = body.has("cmd") ? body.get("cmd").getAsString() : lastSegment(path);
			JsonObject reply = new JsonObject();
			reply.addProperty("resultState", 1);
			reply.addProperty("resultMsg", "");
			Cmd answer = cmds.get(cmd);
			if (answer == null) {
				reply.addProperty("resultState", 6);
				reply.addProperty("resultMsg", "未知命令 " + cmd);
			} else {
				JsonObject user = null;
				synchronized (state) {
					user = state.userOfSession(body);
					if (user == null && state.needsSession(cmd)) {
						reply.addProperty("resultState", 4);
						reply.addProperty("resultMsg", "会话已过期，请重新登录");
					} else {
						answer.answer(new Request(cmd, body, user), reply);
					}
				}
			}
			sendGzip(exchange, reply.has(BARE) ? reply.get(BARE) : reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, msg.length);
			exchange.getResponseBody().write(msg);
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String lastSegment(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static void sendGzip(HttpExchange exchange, JsonElement reply) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, zipped.size());
		OutputStream out = exchange.getResponseBody();
		zipped.writeTo(out);
	}

	/** A JSON reply, or a web page when the reply is a string (an HTML text). */
	static void sendPlain(HttpExchange exchange, JsonElement reply) throws IOException {
		boolean page = reply.isJsonPrimitive();
		byte[] bytes = (page ? reply.getAsString() : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	static JsonObject readJson(String resource) {
		InputStream in = Backend.class.getResourceAsStream(resource);
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** One part of stubs/data/backend-seed.json, e.g. "study". */
	static JsonObject seed(String part) {
		return readJson("/backend-seed.json").getAsJsonObject(part);
	}

	static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(o);
		return a;
	}
}
