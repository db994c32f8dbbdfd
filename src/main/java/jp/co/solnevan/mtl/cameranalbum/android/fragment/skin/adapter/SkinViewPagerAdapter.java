/*
 * Supplies ViewPager pages, one full preview image per skin. The constructor works out where a 640
 * by 960 preview, scaled to fit, sits inside the pager, so the new badge can be placed on the
 * preview's corner. instantiateItem inflates each page, sets the badge, and loads the preview from
 * bundled assets, local storage or a download that is then saved locally. destroyItem removes the
 * page again.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.skin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinApiData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetUrlImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.FileUtil;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class SkinViewPagerAdapter extends PagerAdapter{

	/**
	 * Preview image design size, with a width-to-height ratio of 2:3.
	 */
	private final static int PREVIEW_HEIGHT = 960;
	private final static int PREVIEW_WIDTH = 640;

	LayoutInflater inflater = null;
	Context context;
	ArrayList<SkinDbData> list;
	private int viewPagerWidth;
	private int viewPagerHeight;
	/**
	 * Badge offsets from the pager edge to the fitted preview's edge; each stays 0 unless computed
	 * below.
	 */
	private int newBadgeLeftMargin;
	private int newBadgeTopMargin;

	public SkinViewPagerAdapter(Context context,ArrayList<SkinDbData> list, int viewPagerWidth, int viewPagerHeight) {

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context=context;
		this.list=list;
		this.viewPagerWidth = viewPagerWidth;
		this.viewPagerHeight = viewPagerHeight;

		// Checking for a zero height avoids division by zero; in that case both margins stay 0.
		if (viewPagerHeight != 0) {
			final float VIEWPAGER_SIZE_RATIO = (float) viewPagerWidth / viewPagerHeight;
			final float PREVIEW_RATIO = (float) PREVIEW_WIDTH / PREVIEW_HEIGHT;
			// For a pager wider than 2:3, the preview fits the height: at 1080 by 1200, width =
			// 640 / (960 / 1200) = 800, giving a left margin of (1080 - 800) / 2 = 140. For a
			// narrower pager it fits the width: at 600 by 1200, height = 960 / (640 / 600) = 900,
			// giving a top margin of (1200 - 900) / 2 = 150.
			if (VIEWPAGER_SIZE_RATIO >= PREVIEW_RATIO) {
				float previewWidth = (float) PREVIEW_WIDTH / ((float) PREVIEW_HEIGHT / viewPagerHeight);
				newBadgeLeftMargin = (viewPagerWidth - (int) previewWidth) / 2;
			} else {
				float previewHeight = (float) PREVIEW_HEIGHT / ((float) PREVIEW_WIDTH / viewPagerWidth);
				newBadgeTopMargin = (viewPagerHeight - (int) previewHeight) / 2;
			}
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container,int position) {
		final FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.skin_viewpager_page, null);

		final ImageView preview = (ImageView)frameLayout.findViewById(R.id.skin_viewpager_page_preview_imageview);
		final ImageView progressView = (ImageView)frameLayout.findViewById(R.id.skin_viewpager_page_progress_imageview);
		final ImageView newView = (ImageView)frameLayout.findViewById(R.id.skin_viewpager_page_new_imageview);
		final SkinDbData data = list.get(position);
		if(data.isMakerdAsNew()){
			newView.setVisibility(View.VISIBLE);
			// Custom layout params are set only when a left margin was computed, pinning the badge
			// to the top at that offset.
			if (newBadgeLeftMargin != 0) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin =  newBadgeLeftMargin;
				lp.topMargin = newBadgeTopMargin;
				lp.gravity = Gravity.TOP;
				newView.setLayoutParams(lp);
			}
		} else {
			newView.setVisibility(View.GONE);
		}

		// Entries without API properties are bundled assets; the others are read from app storage
		// at .skin_<id>/preview.png.
		if(data.getApiProperties()==null) {
			String previewPath = CommonUtils.concat("skin_",data.getSkinId(),"/","preview.png");
			preview.setImageBitmap(ImageManager.getBitmapFormAssetsPath(this.context, previewPath));
			preview.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			container.addView(frameLayout);
		} else {
			String previewPath = CommonUtils.concat(FileUtil.getSDCardAppPath(this.context)
					,".skin_",data.getSkinId(),"/","preview.png");
			if(FileUtil.exsistsFile(previewPath)) {
				preview.setImageBitmap(ImageManager.getBitmapFormPath(previewPath));
				preview.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			} else {
				// Posted so the frame animation starts on the UI thread after this method returns.
				progressView.post(new Runnable() {
			        @Override
			        public void run() {
			        	AnimationDrawable frameAnimation = (AnimationDrawable) progressView.getBackground();
			        	frameAnimation.start();
			        }
			    });
				preview.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				Gson gson = new Gson();
				// Unlike the list adapter, the API info is parsed here each time a page is
				// created.
				SkinApiData.SkinApiInfoData apiInfoData = gson.fromJson(data.getApiProperties(), SkinApiData.SkinApiInfoData.class);
				GetUrlImageTask task = new GetUrlImageTask(apiInfoData.getPreview());
				task.setOnSuccessTask(new GetUrlImageTask.OnSuccessTask() {
					@Override
					public void onSuccess(Bitmap bmp) {
						// Each page inflates its own views, so the callback updates the page it
						// was created for. The saved file lets later pages load the preview
						// locally.
						preview.setImageBitmap(bmp);
						preview.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
						String dirPath = CommonUtils.concat(FileUtil.getSDCardAppPath(context),".skin_",data.getSkinId());
						if(FileUtil.mkdir(dirPath)) {
							ImageManager.saveBitmapToSd(context,bmp,dirPath,"preview.png");
						}
					}
				});
				task.doExecute();
			}
			// The page is added to the container in every branch before it is returned as the key
			// object.
			container.addView(frameLayout);
		}
		return frameLayout;
	}

	/**
	 * Removes the page view that instantiateItem returned as its key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The key object is the page view itself, so a view matches only its own page.
		return view.equals(obj);
	}
}
