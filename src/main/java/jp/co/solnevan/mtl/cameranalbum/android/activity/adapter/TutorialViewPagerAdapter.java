/*
 * Supplies the tutorial pager with one ImageView per drawable in PAGES, so the page count and page
 * order follow that array.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.solnevan.mtl.cameranalbum.android.R;

/**
 * チュートリアルの画像ページのアダプター
 */
public class TutorialViewPagerAdapter extends PagerAdapter {

	/** ページの画像 */
	private static final int[] PAGES = {
		R.drawable.page_num1, R.drawable.page_num2, R.drawable.page_num3, R.drawable.page_num4
	};

	private Context context;

	public TutorialViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built for each page; position runs from 0 to PAGES.length - 1 because
		// getCount returns the array length.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(PAGES[position]);
		container.addView(imageView);
		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// the view with the key directly.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}
}
