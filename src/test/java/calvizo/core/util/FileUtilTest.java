/*
 * Tests file and stream I/O, bitmap decoding, resizing and rotation, fit-to-box decoding,
 * external-storage text and binary files, and JPEG saving with gallery registration. I/O failures
 * from the helpers reach callers as R2IOException, which the catches show is a kind of
 * R2SystemException. mFile in the app cache directory is the scratch file for several tests.
 */
package calvizo.core.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.util.SaveJpgUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** FileUtil, IOUtil, BitmapUtil, StorageUtil, SaveJpgUtil, BitmapUtilCameran */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private final File mFile = new File(mApp.getCacheDir(), "f.dat");

	@Test
	public void writesAndReadsFiles() throws Exception {
		FileUtil.write("こんにちは\n2行目", "UTF-8", mFile);
		assertEquals("こんにちは\n2行目", FileUtil.getString(mFile, "UTF-8"));
		byte[] big = new byte[10000];
		// A fixed seed of 1 gives the same 10,000 bytes on every run.
		new Random(1).nextBytes(big);
		FileUtil.write(new ByteArrayInputStream(big), mFile);
		assertArrayEquals(big, FileUtil.getBytes(mFile));
		// ä takes two bytes in UTF-8, so the result is right only if the given charset is used to
		// decode.
		assertEquals("äb", IOUtil.getString(new ByteArrayInputStream("äb".getBytes("UTF-8")), "UTF-8"));
	}

	@Test
	public void ioErrorsBecomeR2IOException() {
		// A path under a regular file can never exist, so reading it must fail.
		try { FileUtil.getBytes(new File(mFile, "missing")); fail(); } catch (R2SystemException e) {
			// The exact class is compared, so a broader R2SystemException would fail here.
			assertEquals(R2IOException.class, e.getClass());
		}
		try {
			// A stream whose read always throws checks that IOUtil wraps stream errors the same
			// way as file errors.
			IOUtil.getBytes(new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException();
				}
			});
			fail();
		} catch (R2SystemException e) {
			assertEquals(R2IOException.class, e.getClass());
		}
	}

	@Test
	public void decodesResizesAndRotatesBitmaps() throws Exception {
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		src.setPixel(1, 2, Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		Bitmap b = BitmapUtil.getBitmap(png.toByteArray());
		// PNG is lossless, so the red pixel set at (1, 2) survives the round trip.
		assertEquals(Color.RED, b.getPixel(1, 2));
		FileUtil.write(png.toByteArray(), mFile);
		assertEquals(20, BitmapUtil.getBitmap(mFile.getPath()).getHeight());
		assertEquals(10, BitmapUtil.resize(b, 10, 5).getWidth());
		// A 90-degree turn swaps 40x20 into 20x40.
		Bitmap r = BitmapUtil.rotate(b, 90);
		assertEquals(20, r.getWidth());
		assertEquals(40, r.getHeight());
		// Null input yields null rather than an exception.
		assertNull(BitmapUtil.getBitmap((byte[]) null));
	}

	@Test
	public void bitmapIsFittedIntoMaxSize() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FileUtil.write(png.toByteArray(), mFile);
		// Fitting 400x200 into 100x100 scales by the smaller ratio, min(100/400, 100/200) = 0.25,
		// giving 100x50 with the aspect kept.
		Bitmap b = BitmapUtilCameran.getBitmap(mFile.getPath(), 100, 100);
		assertEquals(100, b.getWidth());
		assertEquals(50, b.getHeight());
		// A 500x500 box is larger than the image, and the width stays 400, so the image is never
		// scaled up.
		assertEquals(400, BitmapUtilCameran.getBitmap(mFile.getPath(), 500, 500).getWidth());
	}

	@Test
	public void storageSavesAndReadsTextAndBinaryFiles() throws Exception {
		String path = StorageUtil.createAppFilepath("memo", "a.txt");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/memo/a.txt", path);
		// Without a flag, saveTextFile appends, so the two calls at 562 and 563 join into one
		// text.
		StorageUtil.saveTextFile(path, "1行目" + StorageUtil.BR);
		StorageUtil.saveTextFile(path, "2行目");
		assertEquals("1行目" + StorageUtil.BR + "2行目", StorageUtil.readTextFileMultiline(path));
		// Passing false overwrites, leaving only "new".
		StorageUtil.saveTextFile(path, "new", false);
		assertEquals("new", StorageUtil.readTextFile(path));
		String bin = StorageUtil.createAppFilepath("memo", "sub/b.bin");
		new File(bin).getParentFile().mkdirs();
		StorageUtil.saveBinaryFile(bin, new byte[] { 1, 2 });
		// saveBinaryFile appends too: {1, 2} then {3} reads back as {1, 2, 3}.
		StorageUtil.saveBinaryFile(bin, new byte[] { 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, StorageUtil.readBinaryFile(bin));
		assertTrue(StorageUtil.deleteFile(path));
		// A missing text file reads as null, while a missing binary file throws at 577.
		assertNull(StorageUtil.readTextFile(path));
		// rmdir removes memo with its sub directory. It returns false the second time, once
		// nothing is left.
		assertTrue(StorageUtil.rmdir("memo"));
		assertFalse(new File(bin).getParentFile().getParentFile().exists());
		assertFalse(StorageUtil.rmdir("memo"));
		try { StorageUtil.readBinaryFile(bin); fail(); } catch (R2SystemException expected) { }
	}

	@Test
	public void jpegIsSavedAndHandedToTheMediaScanner() throws Exception {
		final Boolean[] inserted = new Boolean[1];
		SaveJpgUtil util = new SaveJpgUtil(mApp) {
			@Override
			protected void onFinishContentProvider(boolean success, String error) {
				// Records whether the content-provider insert succeeded, for the check at 595.
				inserted[0] = success;
			}
		};
		String path = new File(Environment.getExternalStorageDirectory(), "DCIM/new/p.jpg").getPath();
		Bitmap bmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		util.saveJpgFileAndAddGallery(path, bmp);
		// Saving recycles the bitmap passed in, so callers must not use it afterwards.
		assertTrue(bmp.isRecycled());
		// Decoding the file proves a 30-pixel-wide JPEG was written under DCIM/new.
		assertEquals(30, BitmapFactory.decodeFile(path).getWidth());
		// SDK 35 refuses _data in MediaStore: falls back to the media scanner
		assertFalse(inserted[0]);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		Bitmap other = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Saving to a directory path fails, yet the bitmap is still recycled on that failure path.
		try { util.saveJpgFile(new File(path).getParent(), other, false); fail(); } catch (R2SystemException e) {
			assertTrue(other.isRecycled());
		}
	}
}
