/*
 * Observable holder of two pan offsets and a zoom factor, starting at pan 0 and zoom 1. Setters
 * mark the state changed only when a value actually differs. Observers hear nothing until the
 * caller invokes notifyObservers, so several setters can be applied and announced at once.
 */
package jp.co.solnevan.mtl.cameran.common.android.view.crop;

import java.util.Observable;

/**
 * パン・ズームの状態。値が変わると changed になり、
 * {@link #notifyObservers()} で監視側に通知される。
 */
@SuppressWarnings("deprecation")
public class ZoomState extends Observable {

    private float mPanX;
    private float mPanY;
    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        // Exact float comparison: setting the same value leaves the changed flag as it was, so a
        // later notifyObservers may send nothing.
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

}
