/*
 * Stand-in for the gopush push client's com.ks.gopush.cli.GoPushCli, which no registry serves
 * here. It keeps the members IMPushService calls and gets the messages pushed for a key by
 * polling http://host:port/push/get?key=…&mid=…&pmid=… (the backend replacement in stubs/ answers
 * it): the first answer is the offline messages, each later one the online messages since the
 * last id; a reply is {"msgs":[{"msg":"…","mid":1}, …]}.
 */
package com.ks.gopush.cli;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GoPushCli {

	private static final long POLL_MILLIS = 2000;

	private final String host;
	private final Integer port;
	private final String key;
	private final Integer expire;
	private long mid;
	private long pmid;
	private final Listener listener;
	private volatile boolean getNode;
	private volatile boolean handshake;
	private volatile boolean destroyed;

	public GoPushCli(String host, Integer port, String key, Integer expire, long mid, long pmid, Listener listener) {
		this.host = host;
		this.port = port;
		this.key = key;
		this.expire = expire;
		this.mid = mid;
		this.pmid = pmid;
		this.listener = listener;
	}

	/** Polls until destory(); with sync false it polls on a thread of its own. */
	public void start(boolean sync) {
		if (!sync) {
			new Thread(() -> start(true)).start();
			return;
		}
		boolean first = true;
		while (!destroyed) {
			try {
				ArrayList<PushMessage> messages = poll();
				getNode = true;
				if (first) {
					handshake = true;
					listener.onOpen();
					listener.onOfflineMessage(messages);
					first = false;
				} else {
					for (PushMessage m : messages) listener.onOnlineMessage(m);
				}
			} catch (Exception e) {
				listener.onError(e, e.getMessage());
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
		}
		listener.onClose();
	}

	private ArrayList<PushMessage> poll() throws Exception {
		URL url = new URL("http://" + host + ":" + port + "/push/get?key=" + URLEncoder.encode(key, "UTF-8")
				+ "&expire=" + expire + "&mid=" + mid + "&pmid=" + pmid);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(expire * 1000);
		conn.setReadTimeout(expire * 1000);
		ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
		try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
			JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
			if (reply.has("msgs")) {
				for (JsonElement e : reply.getAsJsonArray("msgs")) {
					JsonObject m = e.getAsJsonObject();
					long id = m.get("mid").getAsLong();
					messages.add(new PushMessage(m.get("msg").getAsString(), id));
					mid = Math.max(mid, id);
					pmid = Math.max(pmid, id);
				}
			}
		} finally {
			conn.disconnect();
		}
		return messages;
	}

	public boolean isGetNode() {
		return getNode;
	}

	public boolean isHandshake() {
		return handshake;
	}

	public void destory() {
		destroyed = true;
	}
}
