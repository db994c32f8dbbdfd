package jp.co.solnevan.mtl.cameran.common.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import calvizo.core.exception.R2SystemException;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** StorageUtil, SaveJpgUtil, BitmapUtilCameran */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void savesAndReadsTextAndBinaryFiles() throws Exception {
		String path = StorageUtil.createAppFilepath("memo", "a.txt");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/memo/a.txt", path);
		StorageUtil.saveTextFile(path, "1行目" + StorageUtil.BR);
		StorageUtil.saveTextFile(path, "2行目");
		assertEquals("1行目" + StorageUtil.BR + "2行目", StorageUtil.readTextFileMultiline(path));
		StorageUtil.saveTextFile(path, "new", false);
		assertEquals("new", StorageUtil.readTextFile(path));
		String bin = StorageUtil.createAppFilepath("memo", "sub/b.bin");
		new File(bin).getParentFile().mkdirs();
		StorageUtil.saveBinaryFile(bin, new byte[] { 1, 2 });
		StorageUtil.saveBinaryFile(bin, new byte[] { 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, StorageUtil.readBinaryFile(bin));
		assertTrue(StorageUtil.deleteFile(path));
		assertNull(StorageUtil.readTextFile(path));
		assertTrue(StorageUtil.rmdir("memo"));
		assertFalse(new File(bin).exists() || new File(path).getParentFile().exists());
		assertFalse(StorageUtil.rmdir("memo"));
		try {
			StorageUtil.readBinaryFile(bin);
			fail();
		} catch (R2SystemException e) {
			// expected
		}
	}

	@Test
	public void savesJpegAndAddsItToTheGallery() throws Exception {
		final Boolean[] added = new Boolean[1];
		SaveJpgUtil util = new SaveJpgUtil(mApp) {
			@Override
			protected void onFinishContentProvider(boolean success, String error) {
				added[0] = success;
			}
		};
		String path = new File(Environment.getExternalStorageDirectory(), "DCIM/new/p.jpg").getPath();
		Bitmap bmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		util.saveJpgFileAndAddGallery(path, bmp);
		assertTrue(bmp.isRecycled());
		assertEquals(30, BitmapFactory.decodeFile(path).getWidth());
		// SDK 35 refuses _data in MediaStore: falls back to the media scanner
		assertFalse(added[0]);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));
		Bitmap other = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		try {
			util.saveJpgFile(new File(path).getParent(), other, false);
			fail();
		} catch (R2SystemException e) {
			assertTrue(other.isRecycled());
		}
	}

	@Test
	public void bitmapIsFittedIntoMaxSize() throws Exception {
		File f = new File(mApp.getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bitmap b = BitmapUtilCameran.getBitmap(f.getPath(), 100, 100);
		assertEquals(100, b.getWidth());
		assertEquals(50, b.getHeight());
		assertEquals(400, BitmapUtilCameran.getBitmap(f.getPath(), 500, 500).getWidth());
	}
}
