/*
 * An ExtendableImageView that tells a parent pager whether the image on screen can still be
 * dragged horizontally.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import calvizo.core.view.ExtendableImageView;

/**
 * 写真詳細の拡大・縮小・移動ができるイメージビュー
 */
public class ScaleImageView extends ExtendableImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 拡大・移動を解除して画面に収まる大きさに戻す（再計測時に設定し直される）
	 */
	public void init() {
		requestLayout();
	}

	/**
	 * 拡大した画像の端まで移動していなければ、ViewPagerのページ送りより画像の移動を優先する
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The drawable's bounds are mapped through the image matrix to find where the image sits;
		// the 1-pixel margin stops a rounding error from making an aligned edge count as
		// scrollable.
		getImageMatrix().mapRect(r);
		if (direction < 0) {
			return r.left < -1;
		}
		return r.right > getWidth() + 1;
	}
}
