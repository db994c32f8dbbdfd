/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and consuming
 * Base64 text. Both directions build their cipher through getCipher from the same key string, so a
 * text decodes only with the key it was encoded with. Text is converted to and from bytes as UTF-8
 * on both sides.
 */
package common.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.util.Base64Util;

/**
 * AES（128bit, CBC, PKCS5Padding）による文字列の暗号化・復号.
 * 鍵は key の先頭16バイト（UTF-8）、IV は鍵と同じ値。暗号文は Base64。
 */
public class AdvancedEncryptionStandard {

	/**
	 * Fixes mode and padding for both directions; decryption needs the same transformation the
	 * data was encrypted with.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	protected AdvancedEncryptionStandard() {
	}

	/**
	 * 暗号化する.
	 *
	 * @param text 平文
	 * @param key 暗号鍵（16バイト以上）
	 * @return 暗号文（Base64）
	 */
	public static String encode(String text, String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		// The ciphertext is the UTF-8 length rounded up past the next multiple of 16. For example,
		// 5 bytes becomes one 16-byte block, and 16 bytes becomes 32 because a full padding block
		// is added. Base64 then adds about a third.
		return Base64Util.encode(cipher.doFinal(text.getBytes("UTF-8")));
	}

	/**
	 * 復号する.
	 *
	 * @param text 暗号文（Base64）
	 * @param key 暗号鍵（16バイト以上）
	 * @return 平文
	 */
	public static String decode(String text, String key) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		byte[] data;
		// Malformed Base64 is rethrown as IOException. A wrong key or altered data instead
		// surfaces from doFinal, typically as BadPaddingException.
		try {
			data = Base64Util.decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		return new String(cipher.doFinal(data), "UTF-8");
	}

	private static Cipher getCipher(int mode, String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		// Arrays.copyOf cuts or zero-pads the key bytes to exactly 16, giving AES-128; only the
		// first 16 UTF-8 bytes of the key string have any effect.
		byte[] raw = Arrays.copyOf(key.getBytes("UTF-8"), 16);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
		return cipher;
	}
}
