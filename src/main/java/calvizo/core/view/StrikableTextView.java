/*
 * Draws a horizontal strike line across a TextView while strikeLine is set, using a color and
 * stroke width read from un-namespaced XML attributes or given through the setters. Each setter
 * calls invalidate so the next onDraw uses the new value.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@TargetApi(4)
public class StrikableTextView extends TextView {
    int lineColor;
    float strokeWidth;
    boolean strikeLine = false;

    /**
     * Without attributes, lineColor and strokeWidth stay 0 until the setters are called.
     */
    public StrikableTextView(Context context) {
        super(context);
    }

    public StrikableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(attrs);
    }

    public StrikableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttrs(attrs);
    }

    private void loadAttrs(AttributeSet attrs) {
        // A resource reference wins over a literal, and a literal goes through Color.parseColor,
        // which throws on an unparseable string.
        String colorStr = attrs.getAttributeValue(null, "line_color");
        int colorResId = attrs.getAttributeResourceValue(null, "line_color", 0);
        if (colorStr == null) {
            lineColor = Color.WHITE;
        } else if (colorResId != 0) {
            lineColor = getResources().getColor(colorResId);
        } else {
            lineColor = Color.parseColor(colorStr);
        }

        strokeWidth = attrs.getAttributeFloatValue(null, "stroke_width", 1);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The line is drawn after super.onDraw, so it lies over the text.
        if (strikeLine) {
            final Paint paint = new Paint();
            paint.setColor(lineColor);
            paint.setStrokeWidth(strokeWidth);
            // The line sits a bit below mid-height; for example, a 36-pixel view gives 36 / 1.8 =
            // 20.
            int baseline = (int)(getHeight() / 1.8);
            canvas.drawLine(0, baseline, getWidth(), baseline, paint);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrikeLine(boolean strikeLine) {
        this.strikeLine = strikeLine;
        invalidate();
    }
}
