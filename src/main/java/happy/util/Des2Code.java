package happy.util;

import happy.exception.NetworkException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the texts the app sends to the web API (passwords, the upload key, signed
 * parameters): DES/ECB/PKCS5Padding over the text's UTF-8 bytes with the shared key KEY, written
 * as upper-case hex so that it can stand in a URL as it is. The server decrypts with the same key.
 */
public class Des2Code {

	static final String KEY = "happy88!";

	public static String encode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString().toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException("DES unavailable", e);
		}
	}

	/** Same as encode; a failure of the cipher is reported as a NetworkException. */
	public static String encrypt(String text) throws NetworkException {
		try {
			return encode(text);
		} catch (IllegalStateException e) {
			throw new NetworkException(e.getMessage(), e);
		}
	}
}
