/*
 * Draws a vertical scrollbar made of a track line with rounded ends, a draggable thumb bitmap and
 * marker bitmaps at positions the caller supplies. onSizeChanged derives every size from the view
 * width and height and scales both bitmaps, so the line colour and the bitmaps must be set before
 * the view is laid out. Callers move the thumb with touch positions through setCurrentTouchY, or
 * with list progress through moveScorllThumbTop, and read back its position or percentage. onDraw
 * walks mPointTops, so that list must be set whenever drawing is enabled.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DragScrollbarView extends View
{

	// viewの属性
	private int mViewWidth;
	private int mViewHeight;

	// 移動線を引く
	private int mLineStartX;
	/**
	 * The track runs from mLineStartY to mLineStopY, and setCurrentTouchY clamps the thumb to this
	 * range.
	 */
	private int mLineStartY;
	private int mLineStopX;
	private int mLineStopY;
	private int mLineWidth;
	private int mLineHeight;
	private int mLineColor;
	private Paint mLinePaint;
	private RectF rectfLineTop;
	private RectF rectfLineBottom;

	// スクロールの圆(ドラッグ対象)
	private int mThumbLeft;
	private int mThumbTop;
	private int mThumbSize;
	private Paint mThumbPaint;
	private Bitmap mThumbBmp;

	// スクロールの印(ドラッグ位置を反映する)
	private int mPointLeft;
	private int mPointSize;
	private Paint mPointPaint;
	private Bitmap mPointBmp;
	/**
	 * Marker top positions in view coordinates. onDraw draws them as they are, and getPointBottomY
	 * reads them.
	 */
	private ArrayList<Integer> mPointTops;

	// 外のリスト
	private int mListMaxHeight = -1;

	// タッチ
	private float fLastTouchY; 		// 操作する前の位置
	private float fCurrentTouchY; 	// ドラッグする間、現在の操作位置
	private boolean isTouchScroll = false;

	// 更新
	private boolean isDrawing = true;

	public DragScrollbarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setFocusable(true);
		initPaint();
	}

	// 初期化
	private void initPaint()
	{
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);

		mThumbPaint = new Paint();
		mThumbPaint.setAntiAlias(true);

		mPointPaint = new Paint();
		mPointPaint.setAntiAlias(true);
	}

	/**
	 * Example for a 60x300 view: line width 10, thumb 30, line height 300-60 = 240, marker 20. The
	 * track then spans y = 30 to 270 at x = 30.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mViewWidth = w;
		mViewHeight = h;

		// 移動線の幅
		mLineWidth = mViewWidth / 6;
		// 移動圆のサイズ
		mThumbSize = mViewWidth * 3 / 6;
		// 移動線の高さ
		mLineHeight = mViewHeight - mThumbSize * 2;
		// 探す表示
		mPointSize = mViewWidth * 2 / 6;

		setScrollLine();
		setScrollThumb();
		setScrollPoint();
	}

	// 畫移動線
	public void setScrollLine()
	{
		mLineStartX = mViewWidth / 2;
		mLineStartY = mThumbSize;
		mLineStopX = mViewWidth / 2;
		mLineStopY = mLineStartY + mLineHeight;

		mLinePaint.setColor(mLineColor);
		mLinePaint.setStrokeWidth(mLineWidth);

		// These are squares of side mLineWidth centred on each end of the line. onDraw fills half
		// of each as a semicircle to round the ends; with the 60x300 view the top square is
		// (25,25)-(35,35).
		rectfLineTop = new RectF(mLineStartX - mLineWidth / 2, mLineStartY
				- mLineWidth / 2, mLineStartX + mLineWidth / 2, mLineStartY
				+ mLineWidth / 2);
		rectfLineBottom = new RectF(mLineStopX - mLineWidth / 2, mLineStopY
				- mLineWidth / 2, mLineStopX + mLineWidth / 2, mLineStopY
				+ mLineWidth / 2);
	}

	// 畫移動圆
	public void setScrollThumb()
	{
		// Scaling is skipped when the width gives no positive size. If scaling throws, the
		// previous bitmap is kept.
		if (0 < mThumbSize)
		{
			mThumbLeft = (mViewWidth - mThumbSize) / 2;
			mThumbTop = 0;
			try
			{
				// The scaled copy replaces mThumbBmp, so each later resize scales from the last
				// scaled bitmap, not from the one passed to setScorllThumbBmp.
				mThumbBmp = Bitmap.createScaledBitmap(mThumbBmp, mThumbSize,
						mThumbSize, false);
			}
			catch (OutOfMemoryError e)
			{
				System.gc();
			}
			catch (Exception e)
			{
			}
		}
	}

	// 畫探す表示
	public void setScrollPoint()
	{
		if (0 < mPointSize)
		{
			mPointLeft = (mViewWidth - mPointSize) / 2;
			try
			{
				// As with the thumb, the scaled copy replaces the stored marker bitmap.
				mPointBmp = Bitmap.createScaledBitmap(mPointBmp, mPointSize,
						mPointSize, false);
			}
			catch (OutOfMemoryError e)
			{
				System.gc();
			}
			catch (Exception e)
			{
			}

		}
	}

	// 畫外の印
	public void setScroolPointTop(ArrayList<Integer> pointTops)
	{
		mPointTops = pointTops;
	}

	public ArrayList<Integer> getScroolPointTop()
	{
		return mPointTops;
	}

	// 設定最大
	public void setListMaxHeight(int maxHeight)
	{
		mListMaxHeight = maxHeight;
	}

	// 獲得最大
	public int getListMaxHeight()
	{
		return mListMaxHeight;
	}

	// リセット
	public void resetListMaxHeight()
	{
		mListMaxHeight = -1;
	}

	// 移動線の色を設定
	public void setScorllLineColor(int color)
	{
		mLineColor = color;
	}

	// 移動圆のビットマップを設定
	public void setScorllThumbBmp(Bitmap bitmap)
	{
		mThumbBmp = bitmap;
	}

	// 探す表示のビットマップを設定
	public void setScorllPointBmp(Bitmap bitmap)
	{
		mPointBmp = bitmap;
	}

	// 前回のドラッグ位置
	public void setLastTouchY(float lastTouchY)
	{
		fLastTouchY = lastTouchY;
	}

	// 前回のドラッグ位置を返す
	public float getLastTouchY()
	{
		return fLastTouchY;
	}

	// 現在のドラッグ位置
	public void setCurrentTouchY(float currentTouchY)
	{
		fCurrentTouchY = currentTouchY;
		// Clamps the value to the track. With the track at 30..270, a touch at 400 becomes 270 and
		// a touch at 5 becomes 30; the thumb's top edge then follows the clamped value.
		if (fCurrentTouchY > mLineStopY)
			fCurrentTouchY = mLineStopY;
		else if (fCurrentTouchY < mLineStartY)
			fCurrentTouchY = mLineStartY;
		mThumbTop = (int) fCurrentTouchY;
		invalidate();
	}

	// 現在のドラッグ位置を反回
	public float getCurrentTouchY()
	{
		return fCurrentTouchY;
	}

	// 現在のドラッグ位置(百分率)
	public float getCurrentTouchYPercent()
	{
		// Gives the fraction of the track covered by the thumb top. On the 30..270 track, a top of
		// 150 gives (150-30)/240 = 0.5.
		return (float) (mThumbTop - mLineStartY)
				/ (float) (mLineStopY - mLineStartY);
	}

	// 下の方向に探す表示を移動して
	public float getCurrentPointTop(float currentTouchYY, float downY)
	{
		float fPointTopY; // 探す表示の位置(画面範囲より)

		// 移動圆中心点を揃える
		fPointTopY = (float) (mLineStopY - mLineStartY + mPointSize)
				* currentTouchYY / downY + mLineStartY - mPointSize / 2;

		return fPointTopY;
	}

	// ドラッグするのか
	public void setTouchScroll(boolean isTouchScroll)
	{
		this.isTouchScroll = isTouchScroll;
	}

	// ドラッグするのかを反回
	public boolean getTouchScroll()
	{
		return isTouchScroll;
	}

	// リストの位置に合わせて移動圆を移動
	public void moveScorllThumbTop(int rowsCount)
	{
		// Scales rows to the track height, then adds half the thumb size. With mLineHeight 240,
		// mListMaxHeight 1000 and rowsCount 500 this gives 120, then 120 - 15 + 30 = 135. With no
		// maximum set (-1), the thumb top ends at 15.
		if (mListMaxHeight > 0)
			mThumbTop = mLineHeight * rowsCount / mListMaxHeight;
		else
			mThumbTop = 0;
		mThumbTop = mThumbTop - mThumbSize / 2 + mThumbSize;
		invalidate();
	}

	// Top
	public int getThumbTop()
	{
		return mThumbTop;
	}

	// 中点
	public int getThumbCenterY()
	{
		return mThumbTop + mThumbSize / 2;
	}

	// 返回探す图片的下侧
	public int getPointBottomY(int curIndex)
	{
		// curIndex must be a valid index into mPointTops, otherwise the get call throws.
		return mPointTops.get(curIndex) + mPointSize;
	}

	// 画更新
	public void setDrawing(boolean isDrawing)
	{
		this.isDrawing = isDrawing;
	}

	protected void onDraw(Canvas canvas)
	{
		// While isDrawing is false nothing is painted, so the view stays blank until drawing is
		// re-enabled and the view is invalidated.
		if (isDrawing)
		{
			// 移動線
			canvas.drawLine(mLineStartX, mLineStartY, mLineStopX, mLineStopY,
					mLinePaint);
			// 上の円弧
			canvas.drawArc(rectfLineTop, 180, 180, true, mLinePaint);
			// 下の半円
			canvas.drawArc(rectfLineBottom, 0, 180, true, mLinePaint);
			// 外探す表示
			for (Integer pointTop : mPointTops)
			{

				// Markers are drawn before the thumb, so the thumb covers any marker it overlaps.
				canvas.drawBitmap(mPointBmp, mPointLeft, pointTop, mPointPaint);
			}
			// ドラッグ
			canvas.drawBitmap(mThumbBmp, mThumbLeft, mThumbTop, mThumbPaint);
		}
	}
}
