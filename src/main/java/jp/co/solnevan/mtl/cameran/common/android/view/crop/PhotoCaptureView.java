package jp.co.solnevan.mtl.cameran.common.android.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * トリミングエリアの矩形描画する(サブクラス含む）
 */
public abstract class PhotoCaptureView extends View {

    /** トリミングする矩形の領域 */
    private final Rect mSquareRect = new Rect();

    /** トリミングエリアの矩形を描くためペイント */
    protected final Paint mSquareRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** マスクの色 */
    private final int mBackgroundColor = Color.parseColor("#80000000");

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public PhotoCaptureView(Context context) {
        super(context);
        // init() runs inside the superclass constructor, before any subclass field initializers.
        // Subclass fields read in init() still hold their default values. This is where
        // mSquareRectPaint is expected to be configured.
        init();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p>
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @see #PhotoCaptureView(Context, AttributeSet, int)
     */
    public PhotoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     * @see #PhotoCaptureView(Context, AttributeSet)
     */
    public PhotoCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * this method is Initialize.
     */
    protected abstract void init();

    /**
     * get trimming area of view
     * 
     * @return {@link Rect}
     */
    public Rect getSquareRect() {
        // This returns the live instance, which onSizeChanged updates in place. A caller that
        // edits it changes what onDraw paints.
        return mSquareRect;
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int mViewWidth = w;
        int mViewHeight = h;

        // Get the width/height for the given ratio.
        int previewWidth = Math.min(mViewWidth, mViewHeight);
        int previewHeight = Math.min(mViewWidth, mViewHeight);

        // Fit the preview in the view.
        if (mViewWidth * previewHeight > mViewHeight * previewWidth) {
            // The view X/Y ratio is more than the preview X/Y ratio.
            previewWidth = previewWidth * mViewHeight / previewHeight;
            mSquareRect.left = (mViewWidth - previewWidth) / 2;
            mSquareRect.top = 0;
            mSquareRect.right = (mViewWidth + previewWidth) / 2;
            mSquareRect.bottom = mViewHeight;
        } else {
            // The view X/Y ratio is less than the preview X/Y ratio.
            previewHeight = previewWidth == 0 ? 0 : previewHeight * mViewWidth / previewWidth;
            mSquareRect.left = 0;
            mSquareRect.top = (mViewHeight - previewHeight) / 2;
            mSquareRect.right = mViewWidth;
            mSquareRect.bottom = (mViewHeight + previewHeight) / 2;
        }
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The DIFFERENCE clip lets the mask colour fall only outside the trimming square, leaving
        // the square itself unshaded.
        canvas.clipRect(mSquareRect, Region.Op.DIFFERENCE);
        canvas.drawColor(mBackgroundColor);
        // Restoring before drawing the outline matters: under the DIFFERENCE clip the rect's own
        // stroke would be clipped away.
        canvas.restore();
        canvas.save();
        canvas.drawRect(mSquareRect, mSquareRectPaint);
        canvas.restore();
    }

}
