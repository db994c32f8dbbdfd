/*
 * A popup whose touch interceptor consumes outside touches that land on the anchor view, so those
 * touches skip the popup's default outside-touch handling. All other touches return false and
 * proceed normally.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * アンカーのボタンを押したときには外側タッチで閉じないポップアップ
 * （ボタン側のクリック処理で閉じるため、閉じてすぐ開き直すのを防ぐ）
 */
public class ExtendPopupWindow extends PopupWindow {

	private View mAnchor;

	public ExtendPopupWindow(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
					return false;
				}
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				// Event coordinates are relative to the popup view, so adding the view's screen
				// position puts them in screen space for comparison with the anchor's bounds.
				int x = loc[0] + (int) event.getX();
				int y = loc[1] + (int) event.getY();
				mAnchor.getLocationOnScreen(loc);
				Rect r = new Rect(loc[0], loc[1], loc[0] + mAnchor.getWidth(), loc[1] + mAnchor.getHeight());
				return r.contains(x, y);
			}
		});
	}
}
