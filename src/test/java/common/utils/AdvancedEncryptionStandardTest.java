package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AdvancedEncryptionStandardTest {

	@Test
	public void encodesAes128CbcWithKeyAsIv() throws Exception {
		// openssl enc -aes-128-cbc -K/-iv "0123456789abcdef" | base64
		String enc = AdvancedEncryptionStandard.encode("id,1400000000", "0123456789abcdef-rest");
		assertEquals("b0R0oKEuPFPC9lR397QHHA==", enc);
		assertEquals("id,1400000000", AdvancedEncryptionStandard.decode(enc, "0123456789abcdef"));
	}

	@Test
	public void wrongKeyOrNotBase64Fails() throws Exception {
		try {
			AdvancedEncryptionStandard.decode("b0R0oKEuPFPC9lR397QHHA==", "fedcba9876543210");
			fail();
		} catch (BadPaddingException e) {
			// expected
		}
		try {
			AdvancedEncryptionStandard.decode("A", "0123456789abcdef");
			fail();
		} catch (IOException e) {
			// expected
		}
	}
}
