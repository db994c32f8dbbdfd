/*
 * A ViewPager that catches IllegalArgumentException from its own touch handling and reports the
 * event as not handled instead of letting the exception escape.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 写真のピンチ操作中に ViewPager が出す pointerIndex out of range を無視する ViewPager
 */
public class ExtendViewPager extends ViewPager {

	public ExtendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Returning false here means the pager does not take over the gesture, so the child
			// keeps it.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
