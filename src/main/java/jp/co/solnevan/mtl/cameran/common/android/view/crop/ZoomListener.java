package jp.co.solnevan.mtl.cameran.common.android.view.crop;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * The {@code ZoomListener} is used by the {@link ZoomView} to pan/zoom the
 * image preview using touch events.
 * <p>
 * The basic rules: Pan the image following the user's finger. Zoom/Pan between
 * 100% and the minimum zoom, which means the picture cannot be panned outside
 * of the screen.
 * <p>
 * This class simply listens to Android generated {@link MotionEvent}. When the
 * user makes a zoom gesture, it calculates the distance between the two fingers
 * and zooms the image accordingly. When the user makes a pan gesture, it moves
 * the image on the X or Y Axis.
 * <p>
 * State variables are held as float. The {@link ZoomState} contains a pan and
 * zoom value, typically expected to be between 0f (0%) and 1f (100%).
 */
public final class ZoomListener implements OnTouchListener {

    /**
     * Enum used to represent the different mode the
     * {@link ZoomListener#onTouch(View, MotionEvent)} is in.
     * <p>
     * When the user interacts with the screen, {@code onTouch} is called
     * repeatedly. The mode determines how to handle the events.
     */
    private enum Mode {
        PAN, ZOOM,
    }

    /** {@link ZoomView} has zoom and pan state. */
    private ZoomState mZoomState;

    private Mode mMode = Mode.ZOOM;

    private float mX;
    private float mY;
    private float mValue;
    private float mZoom = 1;

    /**
     * The {@link ZoomState} to be modified by the
     * {@link #onTouch(View, MotionEvent)} method. This does not need to be
     * invoked by the application unless there are two ZoomViews in the
     * application.
     * 
     * @param state Used to set/get the zoom and pan state.
     */
    public void setZoomState(ZoomState state) {
        // mZoomState is null until this is called. Any up or move event before then fails.
        mZoomState = state;
    }

    /**
     * This is the method that ZoomListener implements. {@code ZoomView} calls
     * this when an touch event is generated.
     * 
     * @param v The view that generated the touch event.
     * @param event The motion event that was generated.
     * @return always true.
     */
    public boolean onTouch(View v, MotionEvent event) {

        // The mode is recomputed on every event from the current pointer count. Lifting one finger
        // of two switches straight to panning.
        if (event.getPointerCount() > 1) {
            mMode = Mode.ZOOM;

        } else {
            mMode = Mode.PAN;
        }

        int pointerIndex = getPointerIndex(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            mX = event.getX(pointerIndex);
            mY = event.getY(pointerIndex);
            if (event.getPointerCount() > 1) {
                // This is the baseline finger distance for the pinch. calculate reads pointers 0
                // and 1, so it is only called with two or more pointers.
                mValue = calculate(event);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // On every pointer lift the current zoom becomes the base for the next pinch. Until
            // the first lift the base stays 1.
            mZoom = mZoomState.getZoom();
            break;
        case MotionEvent.ACTION_MOVE:
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);

            // zooming
            if (mMode == Mode.ZOOM) {
                float newValue = calculate(event);
                // The new zoom is the base zoom times the finger-spread ratio. For example, base
                // 1.0 with a start distance of 200px and a current distance of 300px gives 1.5.
                mZoomState.setZoom(mZoom * newValue / mValue);
                mZoomState.notifyObservers();
            } else {
                // panning
                final float dx = (x - mX) / v.getWidth();
                final float dy = (y - mY) / v.getHeight();
                // A step is applied only when neither dx nor dy exceeds 0.1, a tenth of the view.
                // mX and mY still advance below, so a skipped step's distance is not replayed.
                if (dx <= 0.1f && dy <= 0.1f) {

                    // Subtracting moves the pan opposite to the finger. A 108px move on a
                    // 1080px-wide view lowers panX by 0.1.
                    mZoomState.setPanX(mZoomState.getPanX() - dx);
                    mZoomState.setPanY(mZoomState.getPanY() - dy);
                    mZoomState.notifyObservers();
                }
            }
            mX = x;
            mY = y;
            break;
        }
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    private static float calculate(MotionEvent event) {
        return (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
    }

    private static int getPointerIndex(MotionEvent event) {
        int pointerIndex = 0;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // For pointer down and up events this takes the pointer index from the action bits.
            // Every other action uses 0, so moves follow the first pointer.
            pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            break;
        default:
            pointerIndex = 0;
        }
        return pointerIndex;
    }

}
