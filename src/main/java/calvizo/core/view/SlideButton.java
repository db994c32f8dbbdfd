/*
 * A hand-drawn two-state toggle: a slider drawable sits between an "on" background, which fills
 * the left side up to the slider's center, and an "off" background, which fills the rest. Optional
 * labels are centered in each half. Checked means the slider rests at the left edge and unchecked
 * means it rests at the right edge. A tap toggles the state, while a drag moves the slider and
 * then snaps it to the half its center ends in. setChecked starts a Scroller animation that draw
 * samples, but draw never schedules another frame itself, so a Handler loop repaints the view
 * every mInterval milliseconds while the window is visible.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

@SuppressWarnings("deprecation")
@TargetApi(4)
public class SlideButton extends CompoundButton {

    /**
     * TOUCHED is a press outside the slider and never turns into a drag; TOUCHED_SLIDER is a press
     * on the slider and becomes DRAGGING on the first move.
     */
    private static final int NONE = 0;
    private static final int TOUCHED = 1;
    private static final int TOUCHED_SLIDER = 2;
    private static final int DRAGGING = 3;

    int mMode = NONE;

    /**
     * X of the previous touch event, so each move shifts the slider only by the distance since the
     * last event.
     */
    float mPrevX = 0;

    /**
     * Slider width in pixels; it comes from this default or setSliderWidth, never from the slider
     * drawable.
     */
    int mSliderWidth = 40;
    /**
     * Left edge of the slider in pixels, from 0 (checked) to mWidth - mSliderWidth (unchecked);
     * setChecked stores the animation's target here, not the animated position.
     */
    int mSliderPosition;

    Scroller mScroller;
    private Handler mHandler;

    Drawable mOnBackgroundDrawable;
    Drawable mOffBackgroundDrawable;
    Drawable mSliderDrawable;
    Drawable mDraggedSliderDrawable;
    /**
     * Taken from getBounds in init; draw and drawSlider change the edges of these rects in place
     * and never call setBounds.
     */
    Rect mOnBackgroundRect;
    Rect mOffBackgroundRect;
    Rect mSliderRect;
    Rect mDraggedSliderRect;
    int mWidth;
    int mHeight;

    String mOnText;
    String mOffText;
    Paint mOnTextPaint;
    Paint mOffTextPaint;
    Paint mOnCheckedTextPaint;
    Paint mOffCheckedTextPaint;
    /**
     * Half of each label's measured width, so subtracting it from an x centers the text on that x.
     */
    int mOnTextWidth;
    int mOnTextHeight;
    int mOffTextWidth;
    /**
     * Plain pixels unless the textSize attribute carries a unit.
     */
    float mTextSize = 24;
    /**
     * When true the slider is drawn first and the labels over it; when false the slider covers the
     * labels.
     */
    boolean mIsTextOnTop = true;

    Context mContext;
    /**
     * Milliseconds between forced redraws in startDrawing.
     */
    private int mInterval = 20;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        Resources res = mContext.getResources();

        // Attributes are read with a null namespace, so they are unprefixed names in the layout;
        // the two backgrounds and the slider are required, and a missing one throws
        // IllegalStateException.
        int resId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
        if (resId == 0) {
            throw new IllegalStateException("offBackgroundResId is not set.");
        }
        mOffBackgroundDrawable = res.getDrawable(resId);

        resId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
        if (resId == 0) {
            throw new IllegalStateException("onBackgroundResId is not set.");
        }
        mOnBackgroundDrawable = res.getDrawable(resId);

        resId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
        if (resId == 0) {
            throw new IllegalStateException("sliderResId is not set.");
        } else {
            mSliderDrawable = res.getDrawable(resId);
        }

        resId = attrs.getAttributeResourceValue(null, "draggedSliderResId", 0);
        if (resId != 0) {
            mDraggedSliderDrawable = res.getDrawable(resId);
        } else {
            // Without a dragged image, both modes share one drawable and so one bounds rect.
            mDraggedSliderDrawable = mSliderDrawable;
        }

        mIsTextOnTop = ViewUtil.getAttributeBoolean(res, attrs, null, "drawTextOnTop", true);
        mOnBackgroundRect = mOnBackgroundDrawable.getBounds();
        mOffBackgroundRect = mOffBackgroundDrawable.getBounds();
        mSliderRect = mSliderDrawable.getBounds();
        mDraggedSliderRect = mDraggedSliderDrawable.getBounds();

        String sizeStr = ViewUtil.getAttributeString(res, attrs, null, "textSize");
        if (StringUtil.isNotBlank(sizeStr)) {
            float size;
            Resources r;
            int unit = -1;

            if (getContext() == null) {
                r = Resources.getSystem();
            } else {
                r = getContext().getResources();
            }
            // The unit suffix is stripped and the number is scaled with the display metrics:
            // "12sp" becomes 12 scaled as sp, while a bare "18" stays 18 pixels. Any other suffix
            // leaves letters in the string, and parseFloat then throws NumberFormatException.
            if (sizeStr.endsWith("px")) {
                unit = TypedValue.COMPLEX_UNIT_PX;
                sizeStr = sizeStr.replace("px", "");
            } else if (sizeStr.endsWith("sp")) {
                unit = TypedValue.COMPLEX_UNIT_SP;
                sizeStr = sizeStr.replace("sp", "");
            } else if (sizeStr.endsWith("pt")) {
                unit = TypedValue.COMPLEX_UNIT_PT;
                sizeStr = sizeStr.replace("pt", "");
            } else if (sizeStr.endsWith("dip")) {
                unit = TypedValue.COMPLEX_UNIT_DIP;
                sizeStr = sizeStr.replace("dip", "");
            } else if (sizeStr.endsWith("dp")) {
                unit = TypedValue.COMPLEX_UNIT_DIP;
                sizeStr = sizeStr.replace("dp", "");
            }
            size = Float.parseFloat(sizeStr);
            if (unit != -1) {
                size = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
            }
            mTextSize = size;
        } else {
            mTextSize = 24;
        }

        mOffText = ViewUtil.getAttributeString(res, attrs, null, "offText");
        if (mOffText != null) {
            mOffTextPaint = new Paint();
            mOffTextPaint.setAntiAlias(true);
            mOffTextPaint.setTextSize(mTextSize);
            mOffTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "offTextColor",
                    Color.WHITE));
            mOffTextWidth = (int) (mOffTextPaint.measureText(mOffText) / 2);

            mOffCheckedTextPaint = new Paint();
            mOffCheckedTextPaint.setAntiAlias(true);
            mOffCheckedTextPaint.setTextSize(mTextSize);
            mOffCheckedTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null,
                    "offCheckedTextColor",
                    Color.WHITE));
        }

        mOnText = ViewUtil.getAttributeString(res, attrs, null, "onText");
        if (mOnText != null) {
            mOnTextPaint = new Paint();
            mOnTextPaint.setAntiAlias(true);
            mOnTextPaint.setTextSize(mTextSize);
            mOnTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null, "onTextColor",
                    Color.WHITE));
            mOnTextWidth = (int) (mOnTextPaint.measureText(mOnText) / 2);
            FontMetrics fontMetrics = mOnTextPaint.getFontMetrics();
            // Ascent is negative, so with ascent -22 and descent 6 this is -8, and drawText puts
            // the baseline at mHeight / 2 + 8 to center the glyphs vertically; the off label
            // reuses this value, which stays 0 when onText is absent.
            mOnTextHeight = (int) ((fontMetrics.ascent + fontMetrics.descent) / 2);

            mOnCheckedTextPaint = new Paint();
            mOnCheckedTextPaint.setAntiAlias(true);
            mOnCheckedTextPaint.setTextSize(mTextSize);
            mOnCheckedTextPaint.setColor(ViewUtil.getAttributeColor(res, attrs, null,
                    "onCheckedTextColor", Color.WHITE));
        }

        mScroller = new Scroller(context);

        // setChecked skips the position logic while mScroller is null, so it runs here once the
        // scroller exists. mWidth is still 0 at this point, so an unchecked button gets
        // -mSliderWidth until onMeasure resets it.
        setChecked(isChecked());
        // The first frame shows the end position without animating.
        mScroller.forceFinished(true);

        // Starts the repaint loop at once; onWindowVisibilityChanged stops and restarts it later.
        startDrawing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        // Every measure pass puts the slider back at the resting end for the current checked
        // state.
        if (isChecked()) {
            mSliderPosition = 0;
        } else {
            mSliderPosition = mWidth - mSliderWidth;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int pos;
        // While an animation runs, computeScrollOffset advances it to the current time and
        // getCurrX gives the in-between position; once it is finished, mSliderPosition is used,
        // which also carries drag positions.
        if (mScroller.isFinished()) {
            pos = mSliderPosition;
        } else {
            mScroller.computeScrollOffset();
            pos = mScroller.getCurrX();
        }

        // The backgrounds meet at the slider's center: with mWidth 200, mSliderWidth 40 and pos
        // 80, the pivot is 100, so "on" spans 0 to 100 and "off" spans 100 to 200. "Off" is drawn
        // first, so "on" wins any overlap.
        final int pivot = pos + mSliderWidth / 2;

        mOnBackgroundRect.right = pivot;
        mOnBackgroundRect.bottom = mHeight;
        mOffBackgroundRect.left = pivot;
        mOffBackgroundRect.bottom = mHeight;
        mOffBackgroundRect.right = mWidth;
        mOffBackgroundDrawable.draw(canvas);
        mOnBackgroundDrawable.draw(canvas);

        if (mIsTextOnTop) {
            drawSlider(canvas, pos);
            drawText(canvas);
        } else {
            drawText(canvas);
            drawSlider(canvas, pos);
        }
    }

    private void drawSlider(Canvas canvas, int pos) {
        // Only the rect of the drawable being drawn is moved; the other keeps its last edges.
        if (mMode == DRAGGING) {
            mDraggedSliderRect.left = pos;
            mDraggedSliderRect.bottom = mHeight;
            mDraggedSliderRect.right = mSliderWidth + pos;
            mDraggedSliderDrawable.draw(canvas);
        } else {
            mSliderRect.left = pos;
            mSliderRect.bottom = mHeight;
            mSliderRect.right = mSliderWidth + pos;
            mSliderDrawable.draw(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        boolean sliderState = isSliderState();
        if (mOnText != null) {
            // Labels are centered at a quarter and three quarters of the width. The on label uses
            // its checked paint while the slider's center is in the left half, and the off label
            // uses its checked paint otherwise.
            canvas.drawText(mOnText, mWidth / 4 - mOnTextWidth, mHeight / 2 - mOnTextHeight, sliderState ? mOnCheckedTextPaint : mOnTextPaint);
        }
        if (mOffText != null) {
            canvas.drawText(mOffText, mWidth * 3 / 4 - mOffTextWidth, mHeight / 2 - mOnTextHeight,
            		!sliderState ? mOffCheckedTextPaint : mOffTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits; secondary-pointer actions such as
        // ACTION_POINTER_DOWN fall to default and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                // Strict bounds test against the slider's target position; a press exactly on an
                // edge counts as TOUCHED.
                if (mSliderPosition < mPrevX && mPrevX < mSliderPosition + mSliderWidth) {
                    mMode = TOUCHED_SLIDER;
                } else {
                    mMode = TOUCHED;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any mode but TOUCHED drags, including NONE, so only a press beside the slider is
                // kept from dragging.
                if (mMode != TOUCHED) {
                    mMode = DRAGGING;
                    // mSliderPosition already holds the animation's target, so after aborting, the
                    // drag continues from the end position rather than from where the slider was
                    // drawn.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }

                    final float currentX = event.getX();
                    final float diffX = currentX - mPrevX;
                    mPrevX = currentX;
                    // The int cast drops the fraction of each move, and the result is clamped to
                    // [0, mWidth - mSliderWidth]: with width 200 and slider 40, position 150 plus
                    // a move of 30 ends at 160.
                    mSliderPosition = (int) (diffX + mSliderPosition);
                    if (mSliderPosition < 0) {
                        mSliderPosition = 0;
                    } else {
                        final int maxWidth = mWidth - mSliderWidth;
                        if (mSliderPosition > maxWidth) {
                            mSliderPosition = maxWidth;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the gesture like UP, so a cancelled tap still toggles. A press that
                // never moved toggles whether or not it hit the slider, while a drag settles by
                // the half the slider's center ended in.
                final int mode = mMode;
                switch (mode) {
                    case TOUCHED_SLIDER:
                    case TOUCHED:
                        setChecked(!isChecked());
                        break;
                    case DRAGGING:
                        if (isSliderState()) {
                            setChecked(true);
                        } else {
                            setChecked(false);
                        }
                        break;
                    default:
                        break;
                }
                mMode = NONE;
                break;
            default:
                break;
        }

        // Every event is consumed, including those ignored above.
        return true;
    }

    // True when the slider's center lies in the left half (the checked side).
    private boolean isSliderState() {
        // With width 200 and slider 40, position 79 gives 198 < 200 and counts as checked, but
        // position 80 gives exactly 200, so a centered slider counts as unchecked.
        return mSliderPosition * 2 + mSliderWidth < mWidth;
    }

    public void setChecked(boolean checked, boolean aniamtion) {
        setChecked(checked);

        // With the scroller finished, draw shows mSliderPosition, which setChecked has already set
        // to the end, on the next frame.
        if (!aniamtion) {
            mScroller.forceFinished(true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // mScroller is null when this runs before init assigns it, such as from the superclass
        // constructor; then only the checked flag changes.
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            if (checked) {
                // The animation runs from the current target to 0 when checked, or to mWidth -
                // mSliderWidth when not, with the default Scroller duration. mSliderPosition takes
                // the final X at once, so hit tests and isSliderState see the end position while
                // draw still animates through getCurrX.
                mScroller.startScroll(mSliderPosition, 0, -mSliderPosition, 0);
            } else {
                mScroller.startScroll(mSliderPosition, 0, mWidth - mSliderWidth - mSliderPosition, 0);
            }
            mScroller.computeScrollOffset();
            mSliderPosition = mScroller.getFinalX();
        }
    }

    public void setTextOnTop(boolean isTextOnTop) {
        this.mIsTextOnTop = isTextOnTop;
    }

    public void setSliderWidth(int sliderWidth) {
        // mSliderPosition keeps its value until the next onMeasure or setChecked recomputes it
        // with the new width.
        this.mSliderWidth = sliderWidth;
    }

    public void setInterval(int interval) {
        // Read each time the loop reposts, so a new value applies from the next tick.
        this.mInterval = interval;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            startDrawing();
        } else {
            // The posted Runnable checks mHandler when it runs and does not repost when it is
            // null, so clearing the handler ends the loop.
            mHandler = null;
        }
    }

    // Redraws every mInterval ms until the handler is cleared.
    private void startDrawing() {
        // A loop is started only when no handler is held; the Runnable reposts through the field,
        // so the field's current value decides whether the loop continues.
        if (mHandler == null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        invalidate();
                        mHandler.postDelayed(this, mInterval);
                    }
                }
            };
            mHandler = new Handler();
            mHandler.postDelayed(r, mInterval);
        }
    }
}
