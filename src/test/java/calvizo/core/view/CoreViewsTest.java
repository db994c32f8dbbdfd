/*
 * Exercises six custom views of this package by sizing them, feeding them synthetic touches and
 * reading back what they drew from the shadow canvas. The helpers are used in order: layout fixes
 * the size, touch delivers events, and draw needs that size because it allocates a bitmap of the
 * view's dimensions. ExtendableImageView is checked through its image matrix. The other views are
 * checked through drawn rects, lines and text, checked state or child visibility. Indexed gives
 * the list test an adapter with known section positions.
 */
package calvizo.core.view;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** ExtendableImageView, ShadowImageView, SlideButton, StrikableTextView, SearchIndexListView, LoadingView */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CoreViewsTest {

	/**
	 * Built and brought up once per test instance; it only serves as the views' Context.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * EXACTLY specs make the view exactly w by h, whatever size it would ask for.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * Every action goes to the same point with down time and event time 0; the events are not
	 * recycled.
	 */
	private static void touch(View v, float x, float y, int... actions) {
		for (int action : actions) {
			v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	/**
	 * The view needs a non-zero size first, as Bitmap.createBitmap rejects zero dimensions; the
	 * shadow records the draw calls.
	 */
	private static ShadowCanvas draw(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), ARGB_8888));
		v.draw(c);
		return shadowOf(c);
	}

	private static float matrix(ExtendableImageView v, int index) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values[index];
	}

	@Test
	public void extendableImageFitsAndZoomsByDoubleTap() throws Exception {
		ExtendableImageView v = new ExtendableImageView(mActivity, TestAttrs.of("maxScaleRatio", 3f));
		// All synthetic events carry time 0, so this long interval lets two taps count as one
		// double tap.
		v.setDoubleTapInterval(60000);
		v.setDoubleTapScales(new float[] { 1, 2 });
		v.setImageBitmap(Bitmap.createBitmap(200, 100, ARGB_8888));
		layout(v, 100, 100);
		// A 200x100 bitmap in a 100x100 view fits at min(100/200, 100/100) = 0.5.
		assertEquals(0.5f, matrix(v, Matrix.MSCALE_X), 0);
		touch(v, 50, 50, ACTION_DOWN, ACTION_UP, ACTION_DOWN, ACTION_UP);
		assertEquals(2f, matrix(v, Matrix.MSCALE_X), 0);
		assertEquals(-50f, matrix(v, Matrix.MTRANS_X), 0);
		touch(v, 50, 50, ACTION_DOWN);
		touch(v, 150, 50, ACTION_MOVE);
		// At scale 2 the image is 400 wide; a 100 px drag right from -50 would give +50, but the
		// left edge is expected to stop at 0.
		assertEquals(0f, matrix(v, Matrix.MTRANS_X), 0);
		touch(v, -250, 50, ACTION_MOVE, ACTION_UP);
		// Moving 400 px left from x 150 would give -400; it is expected to stop at 100 - 400 =
		// -300, where the right edges meet.
		assertEquals(-300f, matrix(v, Matrix.MTRANS_X), 0);
		touch(v, 50, 50, ACTION_DOWN, ACTION_UP);
		assertEquals(0.5f, matrix(v, Matrix.MSCALE_X), 0);
		assertEquals(0f, matrix(v, Matrix.MTRANS_Y), 0);
	}

	@Test
	public void shadowImageIsPaddedAndDrawsItsShadowFirst() throws Exception {
		ShadowImageView v = new ShadowImageView(mActivity, TestAttrs.of("shadowWidth", 6));
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		v.setShadowPaint(paint);
		v.setImageBitmap(Bitmap.createBitmap(40, 20, ARGB_8888));
		// measure(0, 0) is UNSPECIFIED on both sides, so the size is the bitmap plus the shadow
		// width: 40 + 6 = 46, 20 + 6 = 26.
		v.measure(0, 0);
		assertEquals(46, v.getMeasuredWidth());
		assertEquals(26, v.getMeasuredHeight());
		v.layout(0, 0, 46, 26);
		// The first rect is expected to be the shadow, bitmap-sized and in the shadow paint, so it
		// is drawn before the image.
		ShadowCanvas.RectPaintHistoryEvent shadow = draw(v).getDrawnRect(0);
		assertEquals(40f, shadow.right - shadow.left, 0);
		assertEquals(20f, shadow.bottom - shadow.top, 0);
		assertEquals(Color.GRAY, shadow.paint.getColor());
	}

	@Test
	public void slideButtonTogglesByTapAndDrag() throws Exception {
		// "@" plus a resource id gives TestAttrs a reference value.
		String bg = "@" + android.R.drawable.btn_default, slider = "@" + android.R.drawable.btn_star;
		SlideButton b = new SlideButton(mActivity, TestAttrs.of("offBackgroundResId", bg, "onBackgroundResId", bg,
				"sliderResId", slider, "onText", "ON", "offText", "OFF", "onTextColor", Color.BLUE));
		b.setSliderWidth(40);
		layout(b, 100, 40);
		// A tap at x 80, right half of the 100-wide button, is expected to switch it on.
		touch(b, 80, 20, ACTION_DOWN, ACTION_UP);
		assertTrue(b.isChecked());
		touch(b, 20, 20, ACTION_DOWN);
		touch(b, 90, 20, ACTION_MOVE, ACTION_UP);
		assertFalse(b.isChecked());
		ShadowCanvas c = draw(b);
		assertEquals("ON", c.getDrawnTextEvent(0).text);
		assertEquals(Color.BLUE, c.getDrawnTextEvent(0).paint.getColor());
		assertEquals("OFF", c.getDrawnTextEvent(1).text);
		// Without offBackgroundResId the constructor is expected to throw IllegalStateException.
		try { new SlideButton(mActivity, TestAttrs.of("onBackgroundResId", bg, "sliderResId", slider)); fail(); } catch (IllegalStateException expected) { }
	}

	@Test
	public void strikeLineIsDrawnOnlyWhenSet() throws Exception {
		StrikableTextView v = new StrikableTextView(mActivity, TestAttrs.of("line_color", "#ff0000", "stroke_width", 3f));
		v.setText("¥980");
		layout(v, 90, 18);
		assertEquals(0, draw(v).getLinePaintHistoryCount());
		// Clearing the flag first proves that setStrikeLine itself invalidates.
		shadowOf(v).clearWasInvalidated();
		v.setStrikeLine(true);
		assertTrue(shadowOf(v).wasInvalidated());
		ShadowCanvas.LinePaintHistoryEvent line = draw(v).getDrawnLine(0);
		// Expected across the full 90 px width at y 10; one string shows all four ends on failure.
		assertEquals("0,10-90,10", (int) line.startX + "," + (int) line.startY + "-" + (int) line.stopX + "," + (int) line.stopY);
		assertEquals(Color.RED, line.paint.getColor());
		assertEquals(3f, line.paint.getStrokeWidth(), 0);
		// A color resource reference is expected to resolve to its color; lineColor is read
		// directly within the package.
		assertEquals(Color.BLACK, new StrikableTextView(mActivity, TestAttrs.of("line_color", "@" + android.R.color.black)).lineColor);
	}

	@Test
	public void indexTapJumpsToItsSection() throws Exception {
		// index font 48px (app_icon_size at mdpi): "B" is at x 142..190, y 68..121
		SearchIndexListView lv = new SearchIndexListView(mActivity, TestAttrs.of("selectedIndexTextColor", Color.RED,
				"indexTextFontSize", "@" + android.R.dimen.app_icon_size));
		lv.setAdapter(new Indexed(mActivity));
		layout(lv, 200, 300);
		lv.requestLayout();
		layout(lv, 200, 300);
		// (170, 100) lies in the box of "B", section 1, whose position is 1 * 10 = 10.
		touch(lv, 170, 100, ACTION_DOWN, ACTION_UP);
		layout(lv, 200, 300);
		assertEquals(10, lv.getFirstVisiblePosition());
		ShadowCanvas c = draw(lv);
		// The index letters A, B, C are expected to be drawn last, so the second-to-last text is
		// "B" in the selected color at 48 px.
		ShadowCanvas.TextHistoryEvent b = c.getDrawnTextEvent(c.getTextHistoryCount() - 2);
		assertEquals("B", b.text);
		assertEquals(Color.RED, b.paint.getColor());
		assertEquals(48f, b.paint.getTextSize(), 0);
	}

	@Test
	public void loadingTextIsShownOnlyWhenGiven() {
		LoadingView v = new LoadingView(mActivity);
		assertEquals(Color.parseColor("#98989C"), ((ColorDrawable) v.getBackground()).getColor());
		TextView text = (TextView) ((ViewGroup) v.getChildAt(0)).getChildAt(1);
		v.setText("読み込み中");
		assertEquals("読み込み中", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		// An empty text is expected to hide the label.
		v.setText("");
		assertEquals(View.GONE, text.getVisibility());
	}

	/**
	 * Thirty rows, item0 to item29, ten per section.
	 */
	static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
		Indexed(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			for (int i = 0; i < 30; i++) {
				add("item" + i);
			}
		}

		@Override
		public Object[] getSections() {
			return new String[] { "A", "B", "C" };
		}

		@Override
		public int getPositionForSection(int section) {
			return section * 10;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Integer division maps back, e.g. 25 / 10 = section 2.
			return position / 10;
		}
	}
}
