/*
 * Decrypts Base64 text with Triple DES in ECB mode with PKCS5 padding and returns the result as
 * UTF-8 text.
 */
package cn.teltaren.xxt.utils.threedes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES解密（二维码内容）
 */
public class ThreeDES {

	/**
	 * 24字节密钥。The real key is not part of the source; it stays all zero here.
	 */
	public static byte[] keyBytes = new byte[24];

	/**
	 * DESede/ECB解密Base64编码的数据
	 * 
	 * @param data Base64编码的密文
	 * @param key 密钥（取其字节，需24字节）
	 */
	public static String decryptThreeDESECB(String data, String key) throws Exception {
		// The key's UTF-8 bytes must number at least 24: fewer throws InvalidKeyException, more
		// uses only the first 24. Malformed Base64 or a wrong key or padding also throws, to the
		// caller.
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(result, "UTF-8");
	}
}
