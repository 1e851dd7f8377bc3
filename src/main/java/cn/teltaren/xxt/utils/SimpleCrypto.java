/*
 * Encrypts and decrypts short UTF-8 strings with AES, deriving a 128-bit key from a seed string
 * and storing the ciphertext as lowercase hex. Both directions rebuild the key from the seed on
 * every call, so callers must pass the same seed to both.
 */
package cn.teltaren.xxt.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地字符串加解密（AES，密钥由种子生成），用于保存记住的密码
 * encrypt and decrypt with the same seed give back the original text.
 */
public class SimpleCrypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 加密，结果为十六进制字符串
	 */
	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		// PKCS5 padding rounds up to whole 16-byte blocks. For example, 5 bytes of text encrypt to
		// 16 bytes, written as 32 hex characters.
		return toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}

	/**
	 * 解密encrypt的结果
	 */
	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(toByte(encrypted)), "UTF-8");
	}

	/**
	 * 128位AES密钥：种子SHA-256摘要的前16字节
	 */
	private static SecretKeySpec getKey(String seed) throws Exception {
		// SHA-256 produces 32 bytes. Only the first 16 are kept, which makes an AES-128 key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a signed byte such as -1 into 255, which is written as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] toByte(String hex) {
		// An odd final character is dropped by the halving, and a pair that is not valid hex makes
		// parseInt throw NumberFormatException.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
