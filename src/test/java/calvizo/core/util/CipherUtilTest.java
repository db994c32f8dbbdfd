/*
 * Tests the text and byte encryption helpers and a per-context pool of ciphers. It also covers a
 * raw AES helper, hex digests, device and installation ids, and a debug flag read from application
 * info. CipherUtil keeps a static default context and a queue map keyed by context id. IdUtil
 * keeps its ids in the static fields sUuid and deviceId. Tests clear these between steps to force
 * a recompute. forgetIds clears them after each test so no cached id leaks into the next one.
 */
package calvizo.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import common.utils.AdvancedEncryptionStandard;

import java.io.IOException;
import java.util.Queue;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.CipherUtil.CipherContext;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** CipherUtil, AdvancedEncryptionStandard, DigestUtil, IdUtil, ConfigUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CipherUtilTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Static fields outlive a single test. Without this reset, a cached id from one test would
	 * mask the derivation checked in another.
	 */
	@After
	public void forgetIds() {
		ReflectionHelpers.setStaticField(IdUtil.class, "sUuid", null);
		ReflectionHelpers.setStaticField(IdUtil.class, "deviceId", null);
	}

	@Test
	public void textRoundTripsWithTheKeyKeptInPrefs() throws Exception {
		// init must run before encryptoText, which uses the default context it sets up.
		CipherUtil.init(mApp);
		String enc = CipherUtil.encryptoText("秘密のメモ");
		// The ciphertext must not contain any of the plaintext characters.
		assertFalse(enc.contains("秘密"));
		// Dropping the default context and running init again rebuilds it. Decryption then
		// succeeds only if init recovers the same key it stored in preferences.
		CipherUtil.setDefaultCipherContext(null);
		CipherUtil.init(mApp);
		assertEquals("秘密のメモ", CipherUtil.decryptoText(enc));
	}

	@Test
	public void pooledCiphersAreReusedAndBadInputFails() throws Exception {
		CipherContext ctx = new CipherUtil.CipherContextImpl("AES", new byte[16]);
		// A pool size of 1 plus one created cipher leaves exactly one Cipher queued under the
		// context id.
		CipherUtil.setMaxPoolSize(1);
		CipherUtil.create(ctx, 1);
		Queue<Cipher> pool = CipherUtil.encryptoQueueMap.get(ctx.getId());
		Cipher pooled = pool.peek();
		byte[] enc = CipherUtil.encrypto(ctx, "abc".getBytes("UTF-8"));
		// The same instance is still at the head after encrypting. So encrypto borrows the pooled
		// cipher and puts it back rather than making a new one.
		assertSame(pooled, pool.peek());
		assertEquals("abc", new String(CipherUtil.decrypto(ctx, enc), "UTF-8"));
		// Five bytes is not a whole AES block of 16, so decryption fails. The failure surfaces
		// wrapped as R2SystemException.
		try { CipherUtil.decrypto(ctx, new byte[5]); fail(); } catch (R2SystemException expected) { }
	}

	@Test
	public void aesIs128CbcWithTheKeyAsIv() throws Exception {
		// openssl enc -aes-128-cbc -K/-iv "0123456789abcdef" | base64
		String enc = AdvancedEncryptionStandard.encode("id,1400000000", "0123456789abcdef-rest");
		// The key argument is longer than 16 characters, yet the result matches the 16-character
		// key at 190. So only the first 16 characters are used.
		assertEquals("b0R0oKEuPFPC9lR397QHHA==", enc);
		assertEquals("id,1400000000", AdvancedEncryptionStandard.decode(enc, "0123456789abcdef"));
		// With a wrong key, BadPaddingException propagates unwrapped rather than as
		// R2SystemException.
		try { AdvancedEncryptionStandard.decode(enc, "fedcba9876543210"); fail(); } catch (BadPaddingException expected) { }
		// "A" is not a valid Base64 string, so decode fails with IOException before any
		// decryption.
		try { AdvancedEncryptionStandard.decode("A", "0123456789abcdef"); fail(); } catch (IOException expected) { }
	}

	@Test
	public void digestIsLowerHex() throws Exception {
		// The output is lowercase hex: 32 characters for MD5 and 40 for SHA-1.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc", "MD5"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.digest("abc", "SHA-1"));
		// An unknown algorithm name is wrapped as R2SystemException.
		try { DigestUtil.digest("abc", "NO-SUCH"); fail(); } catch (R2SystemException expected) { }
	}

	@Test
	public void uuidIsMadeOnceAndStored() {
		String id = IdUtil.getUUID(mApp);
		// UUID.fromString throws on a malformed value, so this line is the format check.
		UUID.fromString(id);
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(mApp).getString("calvizo.core.UUID", null));
		// With the static copy cleared, getUUID must read the preference key. Getting the same
		// value back proves the id is stored, not regenerated.
		ReflectionHelpers.setStaticField(IdUtil.class, "sUuid", null);
		assertEquals(id, IdUtil.getUUID(mApp));
	}

	@Test
	public void deviceIdIsMd5OfImeiElseAndroidId() {
		TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		// A 32-character lowercase hex id comes from the telephony device id while one is set.
		assertEquals("eeb06e6c8c88e465d9545d6439a1b7c2", IdUtil.getId(mApp));
		// The cached deviceId is cleared so getId recomputes. With no telephony id, it then
		// derives a different value from ANDROID_ID.
		ReflectionHelpers.setStaticField(IdUtil.class, "deviceId", null);
		shadowOf(tm).setDeviceId(null);
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("2f5be42eeb528fc9e7bba045167775c5", IdUtil.getId(mApp));
	}

	@Test
	public void debugFollowsTheDebuggableFlag() {
		// setDebug reads FLAG_DEBUGGABLE at call time. It must run again after each flag change
		// before isDebug reflects it.
		mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ConfigUtil.setDebug(mApp);
		assertTrue(ConfigUtil.isDebug());
		mApp.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		ConfigUtil.setDebug(mApp);
		assertFalse(ConfigUtil.isDebug());
	}
}
