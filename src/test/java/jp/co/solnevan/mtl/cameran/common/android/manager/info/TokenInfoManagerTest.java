/*
 * Checks how SNS and app tokens are stored: encrypted into one file under external storage and
 * read back by new manager instances. Several managers are singletons, and the method run after
 * each test clears their instances. A second group checks how CommonTokenInfoManager decrypts
 * token pairs, commits or rolls them back, and rejects malformed input.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import common.utils.AdvancedEncryptionStandard;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.FileUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.CipherUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** TokenFileManager, CipherUtil, AppTokenInfoManager, Twitter/Facebook/SnsUser/CommonTokenInfoManager */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TokenInfoManagerTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The singletons keep this test's storage folder: let later tests make their own. */
	@After
	public void dropSingletons() {
		for (Class<?> c : new Class<?>[] { AppTokenInfoManager.class, TwitterInfoManager.class,
				FacebookInfoManager.class, SnsUserInfoManager.class }) {
			// Each listed class keeps its instance in a static field named sInstance.
			ReflectionHelpers.setStaticField(c, "sInstance", null);
		}
	}

	@Test
	public void tokensAreSavedEncryptedAndReadBack() throws Exception {
		new AppTokenInfoManager(mApp).saveToken(AppTokenInfoManager.ID_TWITTER_TOKEN, "tw-token");
		// The file name is a dot followed by the package name, inside the hidden .cameranalbumsns
		// folder.
		File file = new File(Environment.getExternalStorageDirectory(), ".cameranalbumsns/." + mApp.getPackageName());
		String content = FileUtil.getString(file, "UTF-8");
		assertFalse(content.contains("tw-token"));
		// The file holds one line per token id, with ID_MAX lines in all, even when only one token
		// is set.
		assertEquals(AppTokenInfoManager.ID_MAX, content.split("\n").length);
		// A new instance reads the file again, so this checks what was written to it.
		AppTokenInfoManager other = new AppTokenInfoManager(mApp);
		assertEquals("tw-token", other.getToken(AppTokenInfoManager.ID_TWITTER_TOKEN));
		assertEquals("", other.getToken(AppTokenInfoManager.ID_FACEBOOK_TOKEN));
	}

	@Test
	public void tokenCipherGivesHexAndNullOnBadInput() {
		String hex = CipherUtil.encrypt("token:トークン");
		// The output is lowercase hex in 32-character groups, that is, whole 16-byte blocks.
		assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
		assertEquals("token:トークン", CipherUtil.decrypt(hex));
		assertEquals("", CipherUtil.decrypt(""));
		// An odd-length string, non-hex characters and a 4-byte value each decrypt to null rather
		// than throwing.
		for (String bad : new String[] { "abc", "zz", "00112233" }) {
			assertNull(bad, CipherUtil.decrypt(bad));
		}
	}

	@Test
	public void twitterTokenNeedsTokenAndSecret() throws Exception {
		TwitterInfoManager tw = TwitterInfoManager.getInstance(mApp);
		// Clearing first makes the checks below start from no stored token.
		tw.clear();
		tw.setToken("t");
		// A token without a secret is not valid.
		assertFalse(tw.hasValidToken());
		tw.setTokenSecret("s");
		tw.setScreenName("taro");
		assertTrue(tw.hasValidToken());
		tw.clear();
		assertFalse(tw.hasValidToken());
		assertEquals("", tw.getScreenName());
	}

	@Test
	public void facebookTokenExpiresAndClears() throws Exception {
		FacebookInfoManager fb = FacebookInfoManager.getInstance(mApp);
		// The expiry is one minute ahead.
		fb.setInfo("fb-token", System.currentTimeMillis() + 60000, "Taro");
		assertTrue(fb.hasValidToken());
		assertEquals("Taro", fb.getScreenName());
		// Once the expiry has passed, hasValidToken fails and the token, name and expiry read as
		// empty and -1.
		fb.setTokenExpire(System.currentTimeMillis() - 1);
		assertFalse(fb.hasValidToken());
		assertEquals("", fb.getToken() + fb.getScreenName());
		assertEquals(-1, fb.getTokenExpire());
		// A stored expiry that is not a number also reads as -1.
		AppTokenInfoManager.getInstance(mApp).saveToken(AppTokenInfoManager.ID_FACEBOOK_TOKEN_EXPIRE, "x");
		assertEquals(-1, fb.getTokenExpire());
	}

	@Test
	public void commonTokensAreDecodedCommittedAndReencoded() throws Exception {
		String uuid = "0123456789abcdef-uuid", eToken = "etoken-0123456789", ids = "ids-token";
		CommonTokenInfoManager m = new CommonTokenInfoManager(mApp);
		// The uuid decrypts "1,etoken-…" and that eToken then decrypts "2,ids-token"; the part
		// after the comma is the value kept.
		m.decCommonTokens(uuid, AdvancedEncryptionStandard.encode("1," + eToken, uuid),
				AdvancedEncryptionStandard.encode("2," + ids, eToken));
		m.commit();
		// The new instance sees the committed tokens.
		CommonTokenInfoManager fresh = new CommonTokenInfoManager(mApp);
		assertEquals(eToken, fresh.getEToken());
		assertEquals(ids, fresh.getIdsToken());
		// The encoded ids token is the ids token and a comma, encrypted with the eToken.
		assertTrue(AdvancedEncryptionStandard.decode(fresh.getEncodedIdsToken(), eToken).startsWith(ids + ","));
		fresh.setIdsToken(AdvancedEncryptionStandard.encode("3,new-ids", eToken));
		assertEquals("new-ids", fresh.getIdsToken());
		fresh.setSnsUserId("user1");
		// A new instance reads the user id without a commit call.
		assertEquals("user1", new CommonTokenInfoManager(mApp).getSnsUserId());
	}

	@Test
	public void commonTokenRollbackAndBadInput() throws Exception {
		String uuid = "0123456789abcdef";
		CommonTokenInfoManager m = new CommonTokenInfoManager(mApp);
		m.decCommonTokens(uuid, AdvancedEncryptionStandard.encode("1,temporary-etoken", uuid),
				AdvancedEncryptionStandard.encode("2,ids", "temporary-etoken"));
		assertEquals("temporary-etoken", m.getEToken());
		// Rollback drops the uncommitted eToken, so the commit stores an empty one.
		m.rollback();
		m.commit();
		assertEquals("", m.getEToken());
		// The bad inputs are an empty cipher text, a plaintext without a comma and a uuid too
		// short; each must throw R2SystemException.
		String[][] bad = { { uuid, "" }, { uuid, AdvancedEncryptionStandard.encode("no-comma", uuid) }, { "short", "x" } };
		for (String[] b : bad) {
			try { m.decCommonTokens(b[0], b[1], b[1]); fail(b[1]); } catch (R2SystemException expected) { }
		}
		try { m.getToken(3); fail(); } catch (R2SystemException expected) { }
	}
}
