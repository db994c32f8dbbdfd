/*
 * An ImageView that lets the user pan, pinch-zoom and double-tap-zoom its picture by editing a
 * single Matrix. onTouchEvent moves and scales the matrix from drag deltas and finger distance. A
 * Handler loop, started from initView, calls redraw every mInterval ms so the image keeps sliding
 * with the last drag speed after the finger lifts. Every change passes through correctPosition,
 * which clamps the scale and the translation against the fitted image size. onMeasure computes
 * that size from the bitmap given to setImageBitmap. Window visibility stops the loop by nulling
 * the Handler and restarts it by creating a new one.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * 拡大や縮小ができるイメージビューです.
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ExtendableImageView extends ImageView {

	/** 無操作 */
	private static final int MODE_NONE = 0;

	/** 1の指での操作 */
	private static final int MODE_ONE_POINT = 1;

	/** 2の指での操作 */
	private static final int MODE_TWO_POINT = 2;

	/** 画面を上下左右するイベントのActionMask値 */
	public static final int ACTION_MASK = MotionEvent.ACTION_MASK;

	/** MotionEvent.ACTION_POINTER_DOWN */
	public static final int ACTION_POINTER_DOWN = 5;

	/** MotionEvent.ACTION_POINTER_UP */
	public static final int ACTION_POINTER_UP = 6;

	/** デフォルトの間隔(ミリ秒) */
	private static final int DEFAULT_INTERVAL = 20;

	/** 移動量の初期設定減少率(慣性を止めるための低下する率) */
	private static final float DEFAULT_DECREASE_RATIO = 0.8f;

	/** 慣性処理のインターバル(ミリ秒) */
	private int mInterval = DEFAULT_INTERVAL;

	/** 動く速度 */
	private PointF mSpeed = new PointF();

	/** 画像のBitmap */
	private Bitmap mBitmap;

	/** 2の指で押さえていた場合の距離 */
	private float mPreviousDist;

	/** 拡大の最小率 */
	private float mMinScaleRatio = 1.0f;

	/** 拡大の最大率 */
	private float mMaxScaleRatio = 5.0f;

	/** 画面操作のマトリクス */
	private final Matrix mMatrix = new Matrix();

	/** 2の指での中間点 */
	private final PointF mMiddlePoint = new PointF();

	/** 現在の拡大率 */
	private float mCurrentRatio = 1;

	/** 減少率(慣性を止めるための低下する率) */
	private float mDecreaseRatio = DEFAULT_DECREASE_RATIO;

	/** 制御前の座標 */
	private final PointF mPreviousPoint = new PointF();

	/** タッチモード */
	private int mMode = MODE_NONE;

	/** Handler */
	private Handler mHandler = null;

	/** ダブルタップでの拡大のインデックス */
	private int mDoubleTapScaleIndex = 0;

	/** ダブルタップでの拡大率 */
	private float mDoubleTapScales[] = { 1, 2, 3 };

	/** 前回タップダウンされた時刻 */
	private long mPreviousTapDownTime = 0;

	/** ダブルタップを検出する時間間隔 */
	private long mDoubleTapInterval = 250;

	/** 画面の横幅 */
	private int mScreenWidth = 0;

	/** 画面の縦幅 */
	private int mScreenHeight = 0;

	/** {@link MotionEvent#getX(int)}が呼び出せるか判断し、可能なら以後そのメソッドを実行させる */
	private Method getXMethod;

	/** {@link MotionEvent#getY(int)}が呼び出せるか判断し、可能なら以後そのメソッドを実行させる */
	private Method getYMethod;

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 */
	public ExtendableImageView(Context context) {
		super(context);
		// Passing null skips attribute reading, so the field defaults stay in effect.
		initView(null);
	}

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 * @param attrs
	 */
	public ExtendableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ExtendableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	/**
	 * 画面表示必要部分を初期化します.
	 *
	 * @param attrs
	 */
	private void initView(AttributeSet attrs) {
		// MATRIX is the only ScaleType under which ImageView draws with the matrix passed to
		// setImageMatrix instead of computing its own.
		setScaleType(ScaleType.MATRIX);
		if (attrs != null) {
			// Attributes are looked up with a null namespace, so they must appear unprefixed in
			// the layout XML.
			mInterval = attrs.getAttributeIntValue(null, "interval", DEFAULT_INTERVAL);
			mDecreaseRatio = attrs.getAttributeFloatValue(null, "decreaseRatio", DEFAULT_DECREASE_RATIO);
			mMinScaleRatio = attrs.getAttributeFloatValue(null, "minScaleRatio", 1.0f);
			mMaxScaleRatio = attrs.getAttributeFloatValue(null, "maxScaleRatio", 5.0f);
		}
		startInertia();
		// Only above DONUT are getX(int) and getY(int) looked up. Otherwise both Method fields
		// stay null and getEventX/getEventY fall back to the first pointer. A failed lookup makes
		// the constructor throw IllegalStateException.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			try {
				getXMethod = MotionEvent.class.getMethod("getX", int.class);
				getYMethod = MotionEvent.class.getMethod("getY", int.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void startInertia() {
		// The null check keeps a second call from starting a parallel loop while one is already
		// running.
		if (mHandler == null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The loop ends itself once mHandler has been nulled by
					// onWindowVisibilityChanged or dispose. The second check keeps postDelayed
					// from being called on null.
					if (mHandler != null) {
						redraw();
						if (mHandler != null) {
							mHandler.postDelayed(this, mInterval);
						}
					}
				}
			};
			// new Handler() binds to the calling thread's Looper, so the view must be built on a
			// Looper thread, normally the UI thread.
			mHandler = new Handler();
			mHandler.postDelayed(runnable, mInterval);
		}
	}

	private float getEventX(MotionEvent event, int pos) {
		// If invoke fails, the primary pointer's coordinate is returned. Both indices then read
		// the same point, and getPointsDist yields 0.
		if (getXMethod != null) {
			try {
				return ((Float)getXMethod.invoke(event, pos)).floatValue();
			} catch (Exception e) {
				// ignore
			}
		}
		return event.getX();
	}

	private float getEventY(MotionEvent event, int pos) {
		if (getYMethod != null) {
			try {
				return ((Float)getYMethod.invoke(event, pos)).floatValue();
			} catch (Exception e) {
				// ignore
			}
		}
		return event.getY();
	}

	/**
	 * 再描画します.
	 */
	private void redraw() {
		// Inertia runs only while no finger is down; during a touch, onTouchEvent moves the image
		// directly.
		if (mMode == MODE_NONE) {
			mPreviousPoint.set(mPreviousPoint.x + mSpeed.x, mPreviousPoint.y + mSpeed.y);
			// The speed decays before it is applied. With a speed of 10 and the default ratio of
			// 0.8, the steps are 8, 6.4, 5.12…, and after 11 ticks (about 220 ms at 20 ms) the
			// speed is zeroed.
			mSpeed.set(mSpeed.x * mDecreaseRatio, mSpeed.y * mDecreaseRatio);
			// Speeds below one pixel are snapped to zero so the motion actually stops instead of
			// shrinking forever.
			if (-1 < mSpeed.x && mSpeed.x < 1) {
				mSpeed.x = 0;
			}
			if (-1 < mSpeed.y && mSpeed.y < 1) {
				mSpeed.y = 0;
			}
			mMatrix.postTranslate(mSpeed.x, mSpeed.y);
			correctPosition();
			setImageMatrix(mMatrix);
		}
	}

	/**
	 * 現在の位置がおかしい場合に制御します.<BR>
	 * 制御は拡大率と、画面位置に対して行います.<BR>
	 * 画面位置の制御はダブルタップの拡大率と比較して変わります.<BR>
	 * 　・最小拡大率以下（0番目）の場合：画面に収まるまで制御します。黒い部分ができないようにします。<BR>
	 * 　・最小拡大率以下以外の場合：画面の上下左右の範囲を超えないように制御します。<BR>
	 *
	 */
	private void correctPosition() {
		// 画面サイズ、ズーム率、サイズを調整します.
		float[] values = new float[9];
		// Only MSCALE_X is read because all scaling in this class is uniform.
		mMatrix.getValues(values);
		float nowPosX = values[Matrix.MTRANS_X];
		float nowPosY = values[Matrix.MTRANS_Y];
		float scale = values[Matrix.MSCALE_X];

		// 拡大率について、ボーダー以上にならないように調整します.
		boolean sizeCorrected = false;
		if (scale < mMinScaleRatio) {
			scale = mMinScaleRatio;
			sizeCorrected = true;
		} else if (scale > mMaxScaleRatio) {
			scale = mMaxScaleRatio;
			sizeCorrected = true;
		}
		if (sizeCorrected) {
			// setScale replaces the whole matrix, dropping the old translation. values is re-read
			// so the bounds checks below use the new translation.
			mMatrix.setScale(scale, scale, mMiddlePoint.x, mMiddlePoint.y);
			mMatrix.getValues(values);
		}

		// 表示位置について調整します. ダブルタップの拡大率と比較して変わります.
		boolean needUpdateMatrix = false;
		float screenWidth;
		// mScreenWidth/mScreenHeight hold the image size at the fit scale, set in onMeasure. Until
		// then, the view size is used.
		if (mScreenWidth != 0) {
			screenWidth = mScreenWidth;
		} else {
			screenWidth = getWidth();
		}
		float screenHeight;
		if (mScreenHeight != 0) {
			screenHeight = mScreenHeight;
		} else {
			screenHeight = getHeight();
		}
		// 画面サイズは等倍スケール時の大きさなので、等倍からの倍率を掛けます.
		float relativeScale = scale / mDoubleTapScales[0];
		float rightEnd = nowPosX + (screenWidth * relativeScale);
		float bottomEnd = nowPosY + (screenHeight * relativeScale);
		// At exactly the fit scale, the image is pinned to the origin.
		if (Float.compare(scale, mDoubleTapScales[0]) == 0) {
			// 等倍スケールの場合、0点に戻します.
			if (nowPosX != 0) {
				needUpdateMatrix = true;
				nowPosX = 0;
			}
			if (nowPosY != 0) {
				needUpdateMatrix = true;
				nowPosY = 0;
			}
		} else if (scale < mDoubleTapScales[0]) {
			// 等倍スケール以下の場合、画面に収まるまで補正します.
			if (rightEnd > screenWidth) {
				needUpdateMatrix = true;
				nowPosX = screenWidth * (1 - relativeScale);
			}
			if (nowPosX < 0) {
				needUpdateMatrix = true;
				nowPosX = 0;
			}
			if (bottomEnd > screenHeight) {
				needUpdateMatrix = true;
				nowPosY = screenHeight * (1 - relativeScale);
			}
			if (nowPosY < 0) {
				needUpdateMatrix = true;
				nowPosY = 0;
			}
		} else {
			// 上下左右、画面外にはみ出ないように補正します.
			if (nowPosX > 0) {
				needUpdateMatrix = true;
				nowPosX = 0;
			} else if (rightEnd < screenWidth) {
				needUpdateMatrix = true;
				nowPosX = screenWidth * (1 - relativeScale);
			}
			if (nowPosY > 0) {
				needUpdateMatrix = true;
				nowPosY = 0;
			} else if (bottomEnd < screenHeight) {
				needUpdateMatrix = true;
				nowPosY = screenHeight * (1 - relativeScale);
			}
		}

		// The matrix is written back only when something moved; values still carries any scale
		// clamped above.
		if (needUpdateMatrix) {
			values[Matrix.MTRANS_X] = nowPosX;
			values[Matrix.MTRANS_Y] = nowPosY;
			mMatrix.setValues(values);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
		// pointer.
		switch (event.getAction() & ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				long actionDownTime = System.currentTimeMillis();
				// Two downs within mDoubleTapInterval count as a double tap. Zeroing the time
				// makes a third quick tap count as a fresh single tap.
				if (actionDownTime - mPreviousTapDownTime < mDoubleTapInterval) {
					mPreviousTapDownTime = 0;
					mDoubleTapScaleIndex++;
					// The scales cycle through the array. With the defaults {fit, 2, 3},
					// successive double taps give 2, then 3, then back to fit at the origin.
					if (mDoubleTapScaleIndex >= mDoubleTapScales.length) {
						mDoubleTapScaleIndex = 0;

						// 縮小して等倍に戻す
						float[] values = new float[9];
						mMatrix.getValues(values);
						values[Matrix.MTRANS_X] = 0;
						values[Matrix.MTRANS_Y] = 0;
						mMatrix.setValues(values);

						float scale = mDoubleTapScales[mDoubleTapScaleIndex];
						mMatrix.setScale(scale, scale);
					} else {
						// 指定位置で拡大
						float scale = mDoubleTapScales[mDoubleTapScaleIndex];
						// setScale with the tap point as pivot replaces the matrix, dropping the
						// previous pan, and keeps the tapped point fixed on screen.
						mMatrix.setScale(scale, scale, event.getX(), event.getY());
					}
				} else {
					// A single tap cancels inertia and records the start point for the drag
					// deltas.
					mPreviousTapDownTime = actionDownTime;
					mSpeed.set(0, 0);
					mPreviousPoint.set(event.getX(), event.getY());
					mMode = MODE_ONE_POINT;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mPreviousDist = getPointsDist(event);
				// Pinch mode needs more than 10 px between fingers, which keeps the later dist /
				// mPreviousDist ratio away from tiny divisors. mPreviousPoint becomes the
				// midpoint, so move deltas then track the midpoint.
				if (mPreviousDist > 10) {
					updateMiddlePoint(mPreviousPoint, event);
					mMode = MODE_TWO_POINT;
				} else {
					mPreviousPoint.set(event.getX(), event.getY());
				}
				break;
			case ACTION_POINTER_UP:
				// Lifting any finger ends the gesture. redraw then continues with the last mSpeed.
				mMode = MODE_NONE;
				break;
			case MotionEvent.ACTION_UP:
				mMode = MODE_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				PointF currentPoint;
				if (mMode == MODE_ONE_POINT) {
					currentPoint = new PointF(event.getX(), event.getY());
				} else if (mMode == MODE_TWO_POINT) {
					currentPoint = new PointF();
					updateMiddlePoint(currentPoint, event);
				} else {
					// With no active gesture (for example after a double tap), the event is
					// refused without correcting the matrix.
					return false;
				}
				float diffX = currentPoint.x - mPreviousPoint.x;
				float diffY = currentPoint.y - mPreviousPoint.y;
				mMatrix.postTranslate(diffX, diffY);

				// 2の指なら拡大
				if (mMode == MODE_TWO_POINT) {
					float dist = getPointsDist(event);
					updateMiddlePoint(mMiddlePoint, event);
					// The step ratio is the new distance over the old one; for example, 100 to 150
					// px gives 1.5, applied about the midpoint.
					float postRatio = dist / mPreviousDist;
					float price = mCurrentRatio * postRatio;
					mPreviousDist = dist;
					mCurrentRatio = price;
					mMatrix.postScale(postRatio, postRatio, mMiddlePoint.x, mMiddlePoint.y);
				}
				// The last move delta becomes the speed that redraw replays on each tick after
				// release.
				mSpeed = new PointF(currentPoint.x - mPreviousPoint.x, currentPoint.y - mPreviousPoint.y);
				mPreviousPoint.set(currentPoint.x, currentPoint.y);
		}
		// Every handled event is passed through the clamp before it is drawn.
		correctPosition();
		setImageMatrix(mMatrix);
		return true;
	}

	/**
	 * 2点の距離を返します.
	 *
	 * @param event イベント
	 * @return 距離
	 */
	private float getPointsDist(MotionEvent event) {
		// Both pointer indices must exist; without the reflected getters, both read pointer 0 and
		// the distance is 0.
		float xDist = getEventX(event, 0) - getEventX(event, 1);
		float yDist = getEventY(event, 0) - getEventY(event, 1);
		return FloatMath.sqrt(xDist * xDist + yDist * yDist);
	}

	/**
	 * 中間点を更新します.
	 *
	 * @param middlePoint 更新対象の座標
	 * @param event イベント
	 */
	private void updateMiddlePoint(PointF middlePoint, MotionEvent event) {
		float xMiddle = getEventX(event, 0) + getEventX(event, 1);
		float yMiddle = getEventY(event, 0) + getEventY(event, 1);
		middlePoint.set(xMiddle / 2, yMiddle / 2);
	}

	/**
	 * ダブルタップのスケールを設定します.
	 *
	 * @param doubleTapScales
	 */
	public void setDoubleTapScales(float[] doubleTapScales) {
		// The array is kept by reference, and onMeasure overwrites element 0 with the fit scale.
		// The current index is not reset.
		mDoubleTapScales = doubleTapScales;
	}

	/**
	 * ダブルタップを判別する単位時間/ミリ秒 を設定します.
	 *
	 * @param doubleTapInterval
	 */
	public void setDoubleTapInterval(long doubleTapInterval) {
		// Two ACTION_DOWN events closer together than this many milliseconds count as a double
		// tap.
		mDoubleTapInterval = doubleTapInterval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// When the window is hidden, the pending runnable is not removed; it exits on its next run
		// once it sees mHandler is null.
		if (visibility == View.VISIBLE) {
			startInertia();
		} else {
			mHandler = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * 慣性処理を停止します.
	 */
	private void dispose() {
		mHandler = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The bitmap is kept so onMeasure can compute the fit scale; other setImage methods do not
		// update it.
		mBitmap = bm;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 計測可能になった時点でスケールを再設定します.
		if (mBitmap != null) {
			int height = getMeasuredHeight();
			int width = getMeasuredWidth();
			int imageWidth = mBitmap.getWidth();
			int imageHeight = mBitmap.getHeight();
			if (imageWidth > 0 && imageHeight > 0) {
				// 必要製スケールおよび画像位置を調整します.
				float scale = -1.0f;
				// The smaller ratio fits the whole image. A 1080×1920 view and a 2000×1000 image
				// give 0.54 and 1.92, so the scale is 0.54 and the fitted size is 1080×540.
				if (width > 1 && height > 1) {
					// 縦幅か横幅に合わせるスケーリングを行います. 小さい方の倍率に合わせます.
					float scaleX = (float) width / imageWidth;
					float scaleY = (float) height / imageHeight;
					if (scaleX < scaleY) {
						scale = scaleX;
					} else {
						scale = scaleY;
					}
				} else if (width > 1) {
					scale = (float) width / imageWidth;
				} else if (height > 1) {
					scale = (float) height / imageHeight;
				}
				
				if (scale > 0) {
					// 最小・最大拡大率を再考
					if (scale < mMinScaleRatio) {
						mMinScaleRatio = scale;
					} else if (scale > mMaxScaleRatio) {
						mMaxScaleRatio = scale;
					}
					
					// ダブルタップの最小スケールを設定
					if (mDoubleTapScales.length > 0) {
						mDoubleTapScales[0] = scale;
					}
					
					// 画像の横幅縦幅
					mScreenWidth = (int) (mBitmap.getWidth() * scale);
					mScreenHeight = (int) (mBitmap.getHeight() * scale);

					// Each measure pass resets the matrix to the fit scale at the origin,
					// discarding any pan or zoom.
					mMatrix.setScale(scale, scale);
					setImageMatrix(mMatrix);
				}
			}
		}
	}
}
