/*
 * Decompresses a whole gzip stream into memory and decodes it as UTF-8 text, so the full
 * uncompressed content must fit in memory.
 */
package cn.teltaren.xxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * gzip解压
 */
public class GzipUtil {

	/**
	 * 将gzip压缩的流解压为UTF-8字符串
	 * A stream that is not gzip data throws an IOException.
	 */
	public static String decompress(InputStream is) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = gzip.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closing the GZIPInputStream also closes the stream passed in, so the caller need not
			// close it.
			gzip.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
