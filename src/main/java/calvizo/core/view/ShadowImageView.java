package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.util.ViewUtil;

/**
 * 影付きのImageViewです。<br>
 * XMLにて属性を指定して影の描画を行います。<br>
 * 属性については以下の通り。
 *   <ul>
 *    <li>shadowWidth</li>
 *    <li>shadowColor</li>
 *    <li>shadowRadius</li>
 *    <li>shadowDx</li>
 *    <li>shadowDy</li>
 *   </ul>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ShadowImageView extends ImageView {

    /** 状態マスク */
    private static final int MEASURED_STATE_MASK = 0xff000000;
    
    /** 状態フラグ */
    private static final int MEASURED_STATE_TOO_SMALL = 0x01000000;

    /** ViewのLayer Type */
    private static final int VIEW_LAYER_TYPE_SOFTWARE = 1;

    /** 影の幅 */
    int mShadowWidth = 15;

    /** 影の色(Rect) */
    int mShadowRectColor = 0xff000000;

    /** 影の色 */
    int mShadowColor = 0xff000000;

    /** 影のRadius */
    float mShadowRadius = 6.0f;

    /** 影のDx */
    float mShadowDx = 10.0f;

    /** 影のDy */
    float mShadowDy = 10.0f;

    /** Paint */
    Paint mShadowPaint;

    /** 幅 */
    private final int mMaxWidth = Integer.MAX_VALUE;

    /** 幅 */
    private final int mMaxHeight = Integer.MAX_VALUE;

    // ImageViewのコピー
    Drawable mDrawable;
    /**
     * Copies of ImageView state, refreshed by init(), setShadowPadding(), the setImage overrides
     * and setAdjustViewBounds(); onMeasure and onDraw read only these.
     */
    boolean mAdjustViewBounds;
    int mDrawableWidth;
    int mDrawableHeight;
    boolean mCropToPadding;
    Matrix mDrawMatrix;
    int mPaddingTop;
    int mPaddingLeft;
    int mPaddingRight;
    int mPaddingBottom;
    int mLeft, mTop, mRight, mBottom, mScrollX, mScrollY;

    /**
     * Constructor
     * @param context context
     */
    public ShadowImageView(Context context) {
        super(context);
        setShadowPadding();
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     */
    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before setShadowPadding(), which enlarges the padding by
        // mShadowWidth.
        setShadowParams(attrs);
        setShadowPadding();
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShadowParams(attrs);
        setShadowPadding();
    }

    /**
     * Shadow属性を設定します。
     * @param attrs attrs
     */
    protected void setShadowParams(AttributeSet attrs) {
        final Resources resources = getResources();
        // Each setter ignores -1, so an absent attribute keeps the field default.
        setShadowWidth(ViewUtil.getAttributeInteger(resources, attrs, null, "shadowWidth", -1));
        setShadowColor(ViewUtil.getAttributeInteger(resources, attrs, null, "shadowColor", -1));
        setShadowRadius(ViewUtil.getAttributeDimension(resources, attrs, null, "shadowRadius", -1.0f));
        setShadowDx(ViewUtil.getAttributeDimension(resources, attrs, null, "shadowDx", -1.0f));
        setShadowDy(ViewUtil.getAttributeDimension(resources, attrs, null, "shadowDy", -1.0f));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Refreshes matrix, padding and bounds copies on every draw and creates the shadow paint
        // on first use.
        init();
        if (mDrawable == null || mDrawableWidth == 0 || mDrawableHeight == 0) {
            return; // nothing to draw (empty bounds)
        }

        // Without an image matrix and with zero top and left padding the drawable is drawn
        // directly, without a shadow rectangle.
        if (mDrawMatrix == null && mPaddingTop == 0 && mPaddingLeft == 0) {
            mDrawable.draw(canvas);
        } else {
            int saveCount = canvas.getSaveCount();
            canvas.save();

            if (mCropToPadding) {
                int scrollX = mScrollX;
                int scrollY = mScrollY;
                // Clips to the content area, shifted by the current scroll offset.
                canvas.clipRect(scrollX + mPaddingLeft, scrollY + mPaddingTop, scrollX + mRight - mLeft - mPaddingRight,
                        scrollY + mBottom - mTop - mPaddingBottom);
            }

            canvas.translate(mPaddingLeft, mPaddingTop);
            float[] matrix = new float[9];
            if (mDrawMatrix != null) {
                canvas.concat(mDrawMatrix);
            }
            // Index 0 and 4 of the 3x3 values are the x and y scale after the padding translation
            // and image matrix.
            canvas.getMatrix().getValues(matrix);
            float xScale = matrix[0];
            float yScale = matrix[4];

            Matrix matrixScaling = new Matrix();
            Rect bounds = mDrawable.copyBounds();
            if (!bounds.isEmpty()) {
                float w = mDrawable.getIntrinsicWidth() * xScale;
                float h = mDrawable.getIntrinsicHeight() * yScale;
                // At a scale of 1 or more the shadow covers the measured size minus the shadow
                // width, e.g. 200 - 15 = 185.
                if (!(xScale < 1)) {
                    w = getMeasuredWidth() - mShadowWidth;
                }
                if (!(yScale < 1)) {
                    h = getMeasuredHeight() - mShadowWidth;
                }

                canvas.getMatrix().getValues(matrix);
                // Scale is forced to 1 so the rectangle is in pixels while the translation is
                // kept.
                matrix[0] = 1;
                matrix[4] = 1;
                matrixScaling.setValues(matrix);
                canvas.setMatrix(matrixScaling);
                canvas.drawRect(bounds.left, bounds.top, bounds.left + w, bounds.top + h, mShadowPaint);
                // Re-read so the restored matrix below keeps the current translation and only puts
                // back the scales.
                canvas.getMatrix().getValues(matrix);
            }

            matrix[0] = xScale;
            matrix[4] = yScale;
            matrixScaling.setValues(matrix);
            canvas.setMatrix(matrixScaling);

            mDrawable.draw(canvas);
            // Returns the canvas to the state before save(), undoing clip and matrix changes.
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 影描画用Paintを取得します。
     * @return 影描画用Paint
     */
    public Paint getShadowPaint() {
        return mShadowPaint;
    }

    /**
     * 影描画用Paintを設定します。
     * @param shadowPaint Paint
     */
    public void setShadowPaint(Paint shadowPaint) {
        mShadowPaint = shadowPaint;
    }

    /**
     * 影幅を取得します。
     * @return 影幅
     */
    public int getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * 影幅を設定します。
     * @param shadowWidth 影幅
     */
    public void setShadowWidth(int shadowWidth) {
        // -1 is reserved as "not given", so a width of -1 cannot be set.
        if (shadowWidth != -1) {
            mShadowWidth = shadowWidth;
        }
    }

    /**
     * 影色を取得します。
     * @return 影色
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * 影色を設定します。
     * @param shadowColor 影色
     */
    public void setShadowColor(int shadowColor) {
        if (shadowColor != -1) {
            mShadowColor = shadowColor;
        }
    }

    /**
     * Shadow Radiusを取得します。
     * @return Shadow Radius
     */
    public float getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * Shadow Radiusを設定します。
     * @param shadowRadius Shadow Radius
     */
    public void setShadowRadius(float shadowRadius) {
        if (shadowRadius != -1) {
            mShadowRadius = shadowRadius;
        }
    }

    /**
     * Shadow Dxを取得します。
     * @return Shadow Dx
     */
    public float getShadowDx() {
        return mShadowDx;
    }

    /**
     * Shadow Dxを設定します。
     * @param shadowDx Shadow Dx
     */
    public void setShadowDx(float shadowDx) {
        if (shadowDx != -1) {
            mShadowDx = shadowDx;
        }
    }

    /**
     * Shadow Dyを取得します。
     * @return Shadow Dy
     */
    public float getShadowDy() {
        return mShadowDy;
    }

    /**
     * Shadow Dyを設定します。
     * @param shadowDy Shadow Dy
     */
    public void setShadowDy(float shadowDy) {
        if (shadowDy != -1) {
            mShadowDy = shadowDy;
        }
    }

    /**
     * 初期化
     */
    protected void init() {
        if (mShadowPaint == null) {
            mShadowPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // Called reflectively; on any failure only a warning is logged and drawing
                    // continues.
                    Method method = View.class.getMethod("setLayerType", new Class<?>[] { int.class, Paint.class });
                    // A shadow layer on non-text drawing needs a software layer under hardware
                    // acceleration.
                    method.invoke(ShadowImageView.this, new Object[] { VIEW_LAYER_TYPE_SOFTWARE, null });
                } catch (Exception e) {
                    Log.w("r2core", "Failed to create an instance: " + e.getMessage());
                }
            }
            // The shadow layer is applied once, when the paint is created; later setShadow calls
            // do not change an existing paint.
            mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }

        mDrawMatrix = getImageMatrix();
        mPaddingTop = getPaddingTop();
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        mLeft = getLeft();
        mTop = getTop();
        mRight = getRight();
        mBottom = getBottom();
        mScrollX = getScrollX();
        mScrollY = getScrollY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;

        // Desired aspect ratio of the view's contents (not including padding)
        float desiredAspect = 0.0f;

        // We are allowed to change the view's width
        boolean resizeWidth = false;

        // We are allowed to change the view's height
        boolean resizeHeight = false;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (mDrawable == null) {
            // If no drawable, its intrinsic size is 0.
            mDrawableWidth = -1;
            mDrawableHeight = -1;
            w = h = 0;
        } else {
            w = mDrawableWidth;
            h = mDrawableHeight;
            // Clamped to at least 1 so the aspect ratio below never divides by zero.
            if (w <= 0)
                w = 1;
            if (h <= 0)
                h = 1;

            // We are supposed to adjust view bounds to match the aspect
            // ratio of our drawable. See if that is possible.
            if (mAdjustViewBounds) {
                resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
                resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;

                desiredAspect = (float) w / (float) h;
            }
        }

        int pleft = mPaddingLeft;
        int pright = mPaddingRight;
        int ptop = mPaddingTop;
        int pbottom = mPaddingBottom;

        int widthSize;
        int heightSize;

        if (resizeWidth || resizeHeight) {
            /* If we get here, it means we want to resize to match the
                drawables aspect ratio, and we have the freedom to change at
                least one dimension.
             */

            // Get the max possible width given our constraints
            widthSize = resolveAdjustedSize(w + pleft + pright, mMaxWidth, widthMeasureSpec);

            // Get the max possible height given our constraints
            heightSize = resolveAdjustedSize(h + ptop + pbottom, mMaxHeight, heightMeasureSpec);

            if (desiredAspect != 0.0f) {
                // See what our actual aspect ratio is
                float actualAspect = (float) (widthSize - pleft - pright) / (heightSize - ptop - pbottom);

                if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {

                    boolean done = false;

                    // Try adjusting width to be proportional to height
                    if (resizeWidth) {
                        // Width is adjusted first; e.g. aspect 2.0 and content height 100 give a
                        // width of 200 plus horizontal padding.
                        int newWidth = (int) (desiredAspect * (heightSize - ptop - pbottom)) + pleft + pright;
                        widthSize = newWidth;
                        done = true;
                    }

                    // Try adjusting height to be proportional to width
                    if (!done && resizeHeight) {
                        // Height is only adjusted when the width could not be.
                        int newHeight = (int) ((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom;
                        heightSize = newHeight;
                    }
                }
            }
        } else {
            /* We are either don't want to preserve the drawables aspect ratio,
               or we are not allowed to change view dimensions. Just measure in
               the normal way.
            */
            w += pleft + pright;
            h += ptop + pbottom;

            w = Math.max(w, getSuggestedMinimumWidth());
            h = Math.max(h, getSuggestedMinimumHeight());

            // A child state of 0 means only the too-small flag can appear in the high bits.
            widthSize = resolveSizeAndStateLocal(w, widthMeasureSpec, 0);
            heightSize = resolveSizeAndStateLocal(h, heightMeasureSpec, 0);
        }

        init();

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * dropshadowを入れた場合のpadding値を設定します。
     */
    protected void setShadowPadding() {
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        // Right and bottom padding grow by the shadow width to leave room for the shadow; with
        // padding 0 and width 15 they become 15. Calling this again would add the width a second
        // time.
        super.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight + mShadowWidth, mPaddingBottom + mShadowWidth);
        mPaddingRight += mShadowWidth;
        mPaddingBottom += mShadowWidth;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        copyDrawable();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        copyDrawable();
    }

    private void copyDrawable() {
        Drawable drawable = getDrawable();
        // Intrinsic sizes are only re-read when the drawable instance changes.
        if (mDrawable != drawable) {
            mDrawable = drawable;
            if (mDrawable != null) {
                mDrawableHeight = mDrawable.getIntrinsicHeight();
                mDrawableWidth = mDrawable.getIntrinsicWidth();
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mDrawable != drawable) {
            mDrawable = drawable;

            if (mDrawable != null) {
                mDrawableHeight = mDrawable.getIntrinsicHeight();
                mDrawableWidth = mDrawable.getIntrinsicWidth();
            }
        }
    }

    /**
     * Resolve size and state.
     * 
     * @param desiredSize
     *            desiredSize
     * @param maxSize
     *            maxSize
     * @param measureSpec
     *            measureSpec
     * @return result
     */
    private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
        // Because mMaxWidth and mMaxHeight are Integer.MAX_VALUE, the max size never limits the
        // result.
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Parent says we can be as big as we want. Just don't be larger
                 * than max size imposed on ourselves.
                 */
                result = Math.min(desiredSize, maxSize);
                break;

            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // Don't be larger than specSize, and don't be larger than
                // the max size imposed on ourselves.
                result = Math.min(Math.min(desiredSize, specSize), maxSize);
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Resolve size and state.
     * 
     * @param size
     *            size
     * @param measureSpec
     *            measureSpec
     * @param childMeasuredState
     *            childMeasuredState
     * @return result
     */
    public static int resolveSizeAndStateLocal(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    // With specSize 100 and size 150 the result is 100 | 0x01000000.
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
        // Kept because onMeasure reads this copy rather than ImageView's own flag.
        mAdjustViewBounds = adjustViewBounds;
    }
}
