/*
 * The backend replacement's file store (see Backend): a multipart upload (part "file") to
 * .../upload/... is kept in memory and answered, as plain JSON, with the URLs under /files/ that
 * this server then serves it from.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class Uploads {

	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static void store(Backend b, HttpExchange exchange, String path, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		String fileName = "upload";
		int nameAt = text.indexOf("filename=\"", part);
		if (nameAt >= 0) fileName = text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] data = Arrays.copyOfRange(body, start, end);
		String key = Backend.newKey() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
		synchronized (files) {
			files.put(key, data);
		}
		JsonObject upload = new JsonObject();
		upload.addProperty("path", path);
		upload.addProperty("file", key);
		upload.addProperty("size", data.length);
		b.received.add(upload);
		JsonObject reply = new JsonObject();
		reply.addProperty("resultState", 1);
		reply.addProperty("resultMsg", "");
		String url = b.url() + "/files/" + key;
		reply.addProperty("original", url);
		reply.addProperty("thumb", url);
		reply.addProperty("url", url);
		reply.addProperty("audio", url);
		Backend.sendPlain(exchange, reply);
	}

	static void serve(Backend b, HttpExchange exchange, String path) throws IOException {
		byte[] data;
		synchronized (files) {
			data = files.get(path.substring("/files/".length()));
		}
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
	}
}
