package calvizo.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.core.exception.R2IOException;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** FileUtil, IOUtil, BitmapUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	private final File mFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.dat");

	@Test
	public void writesAndReadsFiles() throws Exception {
		FileUtil.write("こんにちは\n2行目", "UTF-8", mFile);
		assertEquals("こんにちは\n2行目", FileUtil.getString(mFile, "UTF-8"));
		byte[] big = new byte[10000];
		new Random(1).nextBytes(big);
		FileUtil.write(new ByteArrayInputStream(big), mFile);
		assertArrayEquals(big, FileUtil.getBytes(mFile));
		assertEquals("äb", IOUtil.getString(new ByteArrayInputStream("äb".getBytes("UTF-8")), "UTF-8"));
	}

	@Test
	public void ioErrorsBecomeR2IOException() {
		try {
			FileUtil.getBytes(new File(mFile, "missing"));
			fail();
		} catch (Exception e) {
			assertEquals(R2IOException.class, e.getClass());
		}
		try {
			IOUtil.getBytes(new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException();
				}
			});
			fail();
		} catch (Exception e) {
			assertEquals(R2IOException.class, e.getClass());
		}
		IOUtil.closeQuietly(new Closeable() {
			@Override
			public void close() throws IOException {
				throw new IOException();
			}
		});
	}

	@Test
	public void decodesResizesAndRotatesBitmaps() throws Exception {
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		src.setPixel(1, 2, Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		Bitmap b = BitmapUtil.getBitmap(png.toByteArray());
		assertEquals(Color.RED, b.getPixel(1, 2));
		FileUtil.write(png.toByteArray(), mFile);
		assertEquals(20, BitmapUtil.getBitmap(mFile.getPath()).getHeight());
		assertEquals(10, BitmapUtil.resize(b, 10, 5).getWidth());
		Bitmap r = BitmapUtil.rotate(b, 90);
		assertEquals(20, r.getWidth());
		assertEquals(40, r.getHeight());
		assertNull(BitmapUtil.getBitmap((byte[]) null));
	}
}
