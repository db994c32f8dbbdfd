/*
 * A VideoView that, once given a positive width and height, measures to exactly that size and
 * ignores the parent's constraints.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 指定したサイズで表示するVideoView
 */
public class ExtendVideoView extends VideoView {

	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public ExtendVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 表示サイズを設定する
	 */
	public void setDimensions(int w, int h) {
		mForceWidth = w;
		mForceHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; setDimensions(0, 0) returns the view to normal VideoView
		// measuring.
		if (mForceWidth > 0 && mForceHeight > 0) {
			setMeasuredDimension(mForceWidth, mForceHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
