/*
 * Checks GLES20Util's shared vertex and texture-coordinate buffers, texture and program creation,
 * reading a raw resource, and showing a toast from a background thread. The buffer tests compare
 * contents and the identity of the buffer objects, so the lookups by index, map key and rotation
 * are shown to return the same shared buffers.
 */
package jp.co.solnevan.mtl.cameran.common.android.view.opengl.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class GLES20UtilTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * duplicate leaves the shared buffer's position untouched for later readers.
	 */
	private static float[] floats(FloatBuffer b) {
		float[] f = new float[b.remaining()];
		b.duplicate().get(f);
		return f;
	}

	@Test
	public void buffersHoldTheQuadAndTextureCoordinates() {
		// Four corners of the full clip-space square.
		assertArrayEquals(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }, floats(GLES20Util.getVertexBuffer()), 0);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 1, 1, 0, 1 },
				floats(GLES20Util.getCoordBufferFromMap(GLES20Util.IMAGE_FLIP_HORIZONAL)), 0);
		// Item index 2 is the horizontal-flip buffer and index 3 the unrotated one.
		assertSame(GLES20Util.getCoordBufferFromMap(GLES20Util.IMAGE_FLIP_HORIZONAL), GLES20Util.getCoordItemBuffer(2));
		assertSame(GLES20Util.getCoordBufferFromMap(GLES20Util.IMAGE_NO_ROTATION), GLES20Util.getCoordItemBuffer(3));
		assertSame(GLES20Util.getCoordBufferFromMap(GLES20Util.IMAGE_ROTATE_180),
				GLES20Util.getCoordRotationBuffer(GLES20Util.IMAGE_ROTATE_RIGHT));
	}

	@Test
	public void texturesAndProgramsAreCreated() {
		Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap used = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		int t1 = GLES20Util.loadTexture(kept);
		// With true the bitmap is recycled after upload; the one-argument form keeps it.
		int t2 = GLES20Util.loadTexture(used, true);
		assertTrue(t1 > 0 && t2 > 0 && t1 != t2);
		assertFalse(kept.isRecycled());
		assertTrue(used.isRecycled());
		// A null bitmap gives -1 instead of a texture id.
		assertEquals(-1, GLES20Util.loadTexture((Bitmap) null, true));
		assertTrue(GLES20Util.createProgram("void main() {}", "void main() {}") > 0);
		assertEquals(-1, GLES20Util.getGlLocation(1, 0, "aPosition"));
		// Passes if no exception is thrown.
		GLES20Util.checkGlError("test");
	}

	@Test
	public void rawResourceIsReadAndToastPostedToMainThread() throws Exception {
		// PNG files begin with one byte and then "PNG", so the text is checked from index 1.
		assertTrue(GLES20Util.loadRawResource(mApp, android.R.drawable.ic_dialog_alert).startsWith("PNG", 1));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				GLES20Util.showToast(mApp, "保存しました");
			}
		});
		t.start();
		t.join();
		// The toast is posted to the main looper and shows only once that looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
	}
}
