/*
 * Lets the user pinch and drag a photo behind a trimming frame. All motion goes into one Matrix:
 * the scale detector multiplies it, onTouchEvent translates it by the movement of the fingers'
 * centre, and correctImage clamps zoom and position before the matrix is applied. setTrimPt must
 * be called before setImageBitmap, because fitting reads the frame corners.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * トリミング用の写真ビュー
 * 写真を拡大・縮小・移動でき、常にトリミング枠（EditImageMask）を写真が覆うように補正する
 */
public class EditImageView extends ImageView
{
	/** 最小（枠を覆う）倍率に対する最大倍率 */
	private static final float MAX_SCALE = 4.0f;

	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	//トリミング枠 左上、右上、右下、左下
	private PointF[] mTrimPt;
	/**
	 * The scale at which the bitmap just covers the frame, set by fitImage; correctImage keeps the
	 * zoom between this value and MAX_SCALE times it.
	 */
	private float mMinScale = 1.0f;
	private final PointF mLastPt = new PointF();
	private ScaleGestureDetector mScaleDetector;

	public EditImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float f = detector.getScaleFactor();
				// Only the matrix changes here; the ACTION_MOVE branch of onTouchEvent then
				// corrects and applies it during the same event.
				mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setTrimPt(PointF[] trimPt)
	{
		mTrimPt = trimPt;
	}

	/**
	 * マスクの比率が変わったとき、写真を新しいトリミング枠に合わせ直す
	 */
	public void setMaskScale(int wScale, int hScale)
	{
		if (mBitmap != null) {
			fitImage();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;
		fitImage();
	}

	/**
	 * 表示中の写真の四隅の座標（左上、右上、右下、左下）
	 */
	public PointF[] getImagePt()
	{
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float[] pts = { 0, 0, w, 0, w, h, 0, h };
		mMatrix.mapPoints(pts);
		PointF[] ret = new PointF[4];
		for (int i = 0; i < 4; i++) {
			ret[i] = new PointF(pts[i * 2], pts[i * 2 + 1]);
		}
		return ret;
	}

	private RectF getTrimRect()
	{
		// Uses only the top-left and bottom-right corners, treating the frame as an axis-aligned
		// rectangle.
		return new RectF(mTrimPt[0].x, mTrimPt[0].y, mTrimPt[2].x, mTrimPt[2].y);
	}

	/**
	 * 写真がトリミング枠をちょうど覆う大きさで枠の中央に置く
	 */
	private void fitImage()
	{
		RectF trim = getTrimRect();
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// The larger ratio makes the bitmap cover both sides: a 600x400 bitmap in a 300x300 frame
		// gives max(0.5, 0.75) = 0.75, which shows it at 450x300 and sets the zoom limit to 3.0.
		mMinScale = Math.max(trim.width() / w, trim.height() / h);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(trim.centerX() - w * mMinScale / 2, trim.centerY() - h * mMinScale / 2);
		setImageMatrix(mMatrix);
	}

	/**
	 * 倍率を範囲内に収め、トリミング枠に隙間ができないよう位置を補正する
	 */
	private void correctImage()
	{
		RectF trim = getTrimRect();
		float[] values = new float[9];
		mMatrix.getValues(values);
		// MSCALE_X equals the zoom only because the matrix holds nothing but uniform scale and
		// translation.
		float scale = values[Matrix.MSCALE_X];
		if (scale < mMinScale) {
			mMatrix.postScale(mMinScale / scale, mMinScale / scale, trim.centerX(), trim.centerY());
		} else if (scale > mMinScale * MAX_SCALE) {
			mMatrix.postScale(mMinScale * MAX_SCALE / scale, mMinScale * MAX_SCALE / scale, trim.centerX(), trim.centerY());
		}
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		float dx = 0;
		float dy = 0;
		// An edge that has moved inside the frame is pushed back to meet it: a bitmap left edge at
		// 40 with the frame's left at 20 gives dx = -20.
		if (r.left > trim.left) {
			dx = trim.left - r.left;
		} else if (r.right < trim.right) {
			dx = trim.right - r.right;
		}
		if (r.top > trim.top) {
			dy = trim.top - r.top;
		} else if (r.bottom < trim.bottom) {
			dy = trim.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);

		// 指の中心点で移動量を求める（指が離れる場合はその指を除く）
		int action = event.getActionMasked();
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0;
		float y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		if (count > 0) {
			x /= count;
			y /= count;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastPt.x, y - mLastPt.y);
			correctImage();
			setImageMatrix(mMatrix);
		}
		// The centre is stored on every event, including DOWN and POINTER_UP, so the next move
		// measures from the current fingers and the image does not jump.
		mLastPt.set(x, y);
		return true;
	}
}
