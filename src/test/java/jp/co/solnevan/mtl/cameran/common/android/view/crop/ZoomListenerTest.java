/*
 * Checks the crop view's square and the touch listener that turns one-finger drags into panning
 * and two-finger pinches into zoom on a shared ZoomState. Touch events are built by hand with
 * chosen pointer positions, so each expected pan or zoom value follows from the finger movement
 * over a 100×100 view.
 */
package jp.co.solnevan.mtl.cameran.common.android.view.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** PhotoCaptureView, ZoomListener, ZoomState */
@SuppressWarnings("deprecation")
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZoomListenerTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void captureViewDrawsTheCenteredSquare() {
		// init is emptied so the view can be built without its usual setup.
		PhotoCaptureView v = new PhotoCaptureView(mApp) {
			@Override
			protected void init() {
			}
		};
		v.layout(0, 0, 200, 300);
		// The square's side is the shorter edge, 200, centred in the 300 height: top (300 − 200) /
		// 2 = 50.
		assertEquals(new Rect(0, 50, 200, 250), v.getSquareRect());
		v.layout(0, 0, 300, 200);
		assertEquals(new Rect(50, 0, 250, 200), v.getSquareRect());
		Canvas c = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		v.draw(c);
		// The first rect drawn is the square, 50 to 250 across the 300-wide canvas.
		ShadowCanvas.RectPaintHistoryEvent square = shadowOf(c).getDrawnRect(0);
		assertEquals(50f, square.left, 0);
		assertEquals(250f, square.right, 0);
	}

	/**
	 * Takes x, y pairs, one pointer per pair, with ids 0, 1, … in order.
	 */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void dragPansAndPinchZoomsTheState() {
		ZoomState state = new ZoomState();
		final int[] notified = new int[1];
		state.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				notified[0]++;
			}
		});
		ZoomListener l = new ZoomListener();
		l.setZoomState(state);
		View v = new View(mApp);
		v.layout(0, 0, 100, 100);
		l.onTouch(v, event(MotionEvent.ACTION_DOWN, 50, 50));
		l.onTouch(v, event(MotionEvent.ACTION_MOVE, 40, 30));
		// The finger moved −10 and −20 px in a 100 px view, so the pan moves the other way by 0.1
		// and 0.2.
		assertEquals(0.1f, state.getPanX(), 1e-6);
		assertEquals(0.2f, state.getPanY(), 1e-6);
		l.onTouch(v, event(MotionEvent.ACTION_MOVE, 80, 30));
		assertEquals(0.1f, state.getPanX(), 1e-6);
		l.onTouch(v, event(MotionEvent.ACTION_UP, 80, 30));
		// A second pointer goes down at index 1.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		l.onTouch(v, event(secondDown, 0, 0, 0, 30));
		l.onTouch(v, event(MotionEvent.ACTION_MOVE, 0, 0, 0, 60));
		// The fingers start 30 px apart and end 60 px apart, so the zoom becomes 60 / 30 = 2.
		assertEquals(2f, state.getZoom(), 1e-6);
		l.onTouch(v, event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 0, 60));
		l.onTouch(v, event(secondDown, 0, 0, 0, 60));
		l.onTouch(v, event(MotionEvent.ACTION_MOVE, 0, 0, 0, 15));
		// The new pinch goes from 60 to 15 px and scales the current zoom: 2 × 15 / 60 = 0.5.
		assertEquals(0.5f, state.getZoom(), 1e-6);
		assertEquals(3, notified[0]);
	}
}
