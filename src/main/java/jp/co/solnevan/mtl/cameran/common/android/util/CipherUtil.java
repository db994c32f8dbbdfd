/*
 * Encrypts and decrypts UTF-8 strings with a fixed AES key and carries the ciphertext as lowercase
 * hex. Both public methods share one lazily built CipherContext and run the inherited encrypto or
 * decrypto on it. Any failure is logged and comes back as null.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import java.io.UnsupportedEncodingException;

import calvizo.core.exception.R2SystemException;

/**
 * アプリ固定鍵（AES）による文字列の暗号化・復号（暗号文は16進文字列）.
 * 暗号処理は {@link calvizo.core.util.CipherUtil} に委ねる。
 *
 */
public class CipherUtil extends calvizo.core.util.CipherUtil {

	/** 固定鍵（AES 128bit） */
	private static final byte[] KEY = {
			0x3E, 0x47, 0x1d, 0x17, 0x7F, 0x4B, 0x0a, 0x1B,
			0x2c, 0x2E, 0x12, 0x3c, 0x02, 0x43, 0x11, 0x53 };

	private static CipherContext sContext;

	protected CipherUtil() {
	}

	/**
	 * 暗号化する.
	 *
	 * @param text 平文
	 * @return 暗号文（16進）。失敗時は null
	 */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The steps run as text to UTF-8 bytes, then encryption, then hex, which is the
			// reverse of decrypt.
			return toHex(encrypto(getContext(), text.getBytes("UTF-8")));
		} catch (R2SystemException e) {
			Logger.exception(e);
		} catch (UnsupportedEncodingException e) {
			Logger.exception(e);
		}
		return null;
	}

	/**
	 * 復号する.
	 *
	 * @param hex 暗号文（16進）
	 * @return 平文。空文字なら空文字、失敗時は null
	 */
	public static String decrypt(String hex) {
		// Null and empty input come back unchanged, so an empty stored value stays empty instead
		// of failing to decrypt.
		if (hex == null || hex.length() == 0) {
			return hex;
		}
		try {
			return new String(decrypto(getContext(), fromHex(hex)), "UTF-8");
		} catch (R2SystemException e) {
			Logger.exception(e);
		} catch (UnsupportedEncodingException e) {
			Logger.exception(e);
		} catch (IllegalArgumentException e) {
			// fromHex throws this for an odd length or a non-hex character, so malformed input
			// yields null.
			Logger.exception(e);
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls build only one context; later calls reuse it.
	 */
	private static synchronized CipherContext getContext() throws R2SystemException {
		if (sContext == null) {
			sContext = new CipherContextImpl("AES", KEY);
		}
		return sContext;
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Each byte becomes two digits, high nibble first: byte -1 gives 15 and 15, so "ff",
			// and byte 10 gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Bad hex length");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Bad hex: " + hex);
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		return data;
	}
}
