/*
 * Opens GET connections with fixed timeouts, resolving each address through HttpManager.toServer.
 * It then either saves the response body to a file or hands back the raw response stream. Only
 * status 200 counts as success: downloadFile reports failures as an IOException, while
 * getInputStreamFromURl reports them as null.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.manager.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP下载工具
 */
public class HttpUtil {

	/**
	 * Both timeouts are in milliseconds: 10 seconds to connect and 20 seconds between reads of the
	 * body.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 20000;

	private static HttpURLConnection openConnection(String url) throws IOException {
		// The address goes through the same server setting as HttpManager's requests.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpManager.toServer(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("GET");
		return conn;
	}

	/**
	 * 下载文件到指定路径，失败时抛出异常
	 */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			int code = conn.getResponseCode();
			// The status is checked before the file or its directories are created, so a failed
			// request such as 404 leaves nothing on disk.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败，错误码" + code);
			}
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} finally {
				// The file stream is closed before the network stream, and the outer finally then
				// disconnects even when writing fails.
				fos.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 获取URL的输入流，失败时返回null
	 */
	public static InputStream getInputStreamFromURl(String url) {
		try {
			HttpURLConnection conn = openConnection(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The connection stays open to feed this stream, so the caller owns the stream and
				// must close it.
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
