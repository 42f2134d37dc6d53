/*
 * Static helpers for a SHA-256 hex digest, Blowfish encryption of a string into hex, conversion
 * between bytes and lowercase hex, and a non-negative random int.
 */
package jp.co.torrevia.android.libs;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化ユーティリティクラス.
 * 共通鍵暗号はBlowfish(ECB, PKCS5Padding)、ハッシュはSHA-256.
 */
public class CryptUtils {

	private static final String ALGORITHM = "Blowfish";
	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 乱数(0以上)を返す.
	 */
	public static int getRandamInt() {
		// Range is 0 to Integer.MAX_VALUE - 1, because nextInt's bound is exclusive.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * 一方向ハッシュ(SHA-256)をHex文字列で返す.
	 */
	public static String crypt(String source) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return asHex(md.digest(source.getBytes("UTF-8")));
	}

	/**
	 * keyで暗号化し、Hex文字列で返す.
	 */
	public static String encrypt(String source, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Both text and key are encoded as UTF-8, and the key's bytes become the Blowfish key
		// directly, so a key length the provider rejects makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
		return asHex(cipher.doFinal(source.getBytes("UTF-8")));
	}

	/**
	 * バイト配列をHex文字列に変換する.
	 */
	public static String asHex(byte[] bytes) {
		StringBuilder strBuf = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two lowercase digits, high nibble first, and the 0x0f mask drops
			// sign-extended bits: byte -1 gives "ff" and byte 10 gives "0a".
			strBuf.append(Character.forDigit((b >> 4) & 0x0f, 16));
			strBuf.append(Character.forDigit(b & 0x0f, 16));
		}
		return strBuf.toString();
	}

	/**
	 * Hex文字列をバイト配列に変換する.
	 */
	public static byte[] asByteArray(String hex) {
		// An odd-length string loses its last digit, and a non-hex pair throws
		// NumberFormatException. For example, "0aff" gives {10, -1}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
