package jp.co.solnevan.mtl.cameran.common.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CipherUtilTest {

	@Test
	public void encryptsToHexAndBack() {
		String hex = CipherUtil.encrypt("token:トークン");
		assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
		assertEquals("token:トークン", CipherUtil.decrypt(hex));
	}

	@Test
	public void emptyNullAndBrokenInput() {
		assertNull(CipherUtil.encrypt(null));
		assertNull(CipherUtil.decrypt(null));
		assertEquals("", CipherUtil.decrypt(""));
		assertNull(CipherUtil.decrypt("abc"));
		assertNull(CipherUtil.decrypt("zz"));
		assertNull(CipherUtil.decrypt("00112233"));
	}
}
