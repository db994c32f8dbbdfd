/*
 * Supplies one ViewPager page for each path in the shared list. Each page is a layout holding a
 * scale image view, an hourglass animation and a play button. instantiateItem starts the hourglass
 * and loads a small bitmap in the background, sized at IMAGE_SIZE of the view. When the pager is
 * told that the page changed, setPrimaryItem reloads the current page at full view size, without
 * the animation. The path stored as the photo's tag ties each background result to its view, and
 * results whose tag no longer matches are not shown. mContext is cast to Activity for finish and
 * startActivity.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumDetailActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.AlbumDetailVideoActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.ScaleImageView;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

import calvizo.core.util.ToastUtil;

public class AlbumDetailViewPagerAdapter extends PagerAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	View currentView;
	private ArrayList<String> imagesPath;
	private float viewHeight;
	private float viewWidth;
	/**
	 * Fraction of the view size used for the first quick load while the hourglass shows; for
	 * example, a 1080x1920 view asks for about 108x192.
	 */
	private final float IMAGE_SIZE = 0.1f;
	/**
	 * Set from outside through setPageChanged and read once in setPrimaryItem, which clears it, so
	 * each change triggers one full-size reload.
	 */
	private boolean isPageChanged;
	
	public AlbumDetailViewPagerAdapter(final Context cnt, final ArrayList<String> img,float viewWidth,float viewHeight) {
		mContext = cnt;
		imagesPath = img;
		inflater = (LayoutInflater) cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	public long getItemId(final int position) {
		return position;
	}
	
	/**
	 * An out-of-range position or a null list returns an empty string and finishes the host, which
	 * must then be an AlbumDetailActivity.
	 */
	public String getThisImagePath(final int position){
		String _path = "";
		if(imagesPath!=null&&imagesPath.size()>position){
			_path = imagesPath.get(position);
		}else {
			((AlbumDetailActivity)mContext).finish();
		}
		return _path;
	}
	
    /**
     * 画像の非同期読み込みを開始する
     * @param photo
     * @param path
     * @param _anime
     * @param _play
     */
	private void doTask(ScaleImageView photo,String path,ImageView _anime,ImageButton _play){
		
		// If the executor refuses the task, the page keeps whatever it showed and only a toast
		// appears.
		try {
			ImageGetTask task = new ImageGetTask(photo, path, _anime,_play);
			task.doExecute();
		} catch (RejectedExecutionException e) {
			ToastUtil.showToast(mContext, "非同期通信条件達した場合、一定時間おいて再実行");
		}
    }
    
    /**
     * アニメーションも対応
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
    	
    	private ScaleImageView photo;
    	private String path;
    	private ImageView anime;
    	private String tag;
    	private ImageButton play;
    	private int type;
    	private String html;
    	private float picScale;
    	
    	public ImageGetTask(ScaleImageView _photo,String _path,
    			ImageView _anime,ImageButton _play) {
    		this.photo = _photo;
    		this.path = _path;
    		this.anime = _anime;
    		this.play = _play;
    		// Captured now so onPostExecute can tell whether the view has since been given another
    		// path; instantiateItem sets the tag before calling doTask.
    		this.tag = _photo.getTag().toString();
    	}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Locking on the shared context lets only one task at a time read the file type and
			// decode, even on the thread pool.
			synchronized (mContext) {
				type = ImageManager.getFileType(mContext, path);
				float scale = 1.0f;
				// A non-null anime marks the first load from instantiateItem, so the bitmap is
				// reduced; null marks the full-size reload from setPrimaryItem.
				if(anime!=null) scale = IMAGE_SIZE;
				return ImageManager.getFullScreenFormPath(mContext, path,viewWidth*scale, viewHeight*scale);
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			 
			// A tag mismatch means this view now belongs to another path, so the result is not
			// shown.
			if(tag.equals(photo.getTag())){
			 	if(result!=null){
			 		// The full-size load clears the old bitmap first. The quick load sets its
			 		// bitmap only when the view has no drawable yet, so it never replaces a
			 		// full-size image that arrived earlier.
			 		if(anime==null){
			 			CommonUtils.cleanupView(photo);
			 			photo.setImageBitmap(result);
			 		}else{
			 			if(photo.getDrawable()==null){
			 				photo.setImageBitmap(result);
			 				AnimeManager.feedin(photo,200, (int)viewWidth);
			 				AnimeManager.feedout(anime,200, (int)viewWidth);
			 			}
			 		}
			 		// For type 1, the play button opens AlbumDetailVideoActivity with the path as
			 		// an extra.
			 		if(type==1){
				 		play.setVisibility(View.VISIBLE);
				 		play.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(mContext,AlbumDetailVideoActivity.class);
						    	i.putExtra("E_IMAGE_PATH", path);
						        i.setAction(Intent.ACTION_VIEW);
								((Activity)mContext).startActivity(i);
							}
						});
				 	}
		        }else{
			        photo.setImageResource(R.drawable.bg_alpha);
			        if(anime!=null) AnimeManager.feedout(anime,200, anime.getWidth());
			        if(type==1){
				 		play.setVisibility(View.VISIBLE);
				 		play.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
						    	File file = new File(path);
						        Intent newIntent2 = new Intent(Intent.ACTION_VIEW);
						        newIntent2.setDataAndType(Uri.fromFile(file), "video/*");
						        ((Activity)mContext).startActivity(newIntent2);
							}
						});
				 	}
		        }
				photo.setVisibility(View.VISIBLE);
			}else{
				ToastUtil.showToast(mContext, "他のを読んでしまった");
			}
		 }
		 
		public void doExecute(){
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool
			// executor is chosen to load pages in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	}else{
	    		execute();
	    	}
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own root view, which instantiateItem returns.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent and added to the container by hand below.
		View cl = inflater.inflate(R.layout.album_detail_adapter_item, null);
		ScaleImageView photo = (ScaleImageView)cl.findViewById(R.id.detail_photo_imageview);
		ImageView anime = (ImageView)cl.findViewById(R.id.detail_hourglass_anime_imageview);
		ImageButton play = (ImageButton)cl.findViewById(R.id.detail_play_button);
		anime.setVisibility(View.VISIBLE);
        anime.setImageResource(R.anim.hourglass_small);
        AnimationDrawable frameAnimation = (AnimationDrawable) anime.getDrawable();
        frameAnimation.start();
        String path = imagesPath.get(position);
        // The path kept as the tag is what onPostExecute checks and what setPrimaryItem reloads.
        photo.setTag(path);
        photo.setBackgroundColor(Color.BLACK);
        photo.setVerticalScrollBarEnabled(false);
        photo.setHorizontalScrollBarEnabled(false);
        photo.setPadding(0, 0, 0, 0);
        
        doTask(photo, path,anime,play);
        container.addView(cl);
		return cl;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Releases the page's images before it leaves the pager.
		CommonUtils.cleanupView((View) object);
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public int getCount() {
		// The count follows the shared list, so notifyDataSetChanged is needed after changes to
		// the list.
		return imagesPath.size();
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembered so that initScaleImage can reach the page now shown.
		currentView = (View)object;
		if(isPageChanged){
			ScaleImageView photo = (ScaleImageView)currentView.findViewById(R.id.detail_photo_imageview);
			ImageButton play = (ImageButton)currentView.findViewById(R.id.detail_play_button);
			ImageView anime = (ImageView)currentView.findViewById(R.id.detail_hourglass_anime_imageview);
			// Hides the hourglass and passes a null anime, which selects the full-size branch in
			// the task.
			anime.setVisibility(View.INVISIBLE);
	        String path = (String)photo.getTag();
	        doTask(photo, path,null,play);
	        CommonUtils.showMemoryLog();
	        isPageChanged = false;
		}
	}

	/**
	 * Resets the zoom state of the page now shown; this does nothing before any page has become
	 * primary.
	 */
	public void initScaleImage(){
		if(currentView!=null){
			ScaleImageView photo = (ScaleImageView)currentView.findViewById(R.id.detail_photo_imageview);
			photo.init();
		}
	}

	public void setPageChanged(boolean isPageChanged) {
		this.isPageChanged = isPageChanged;
	}
	
	
	
	
}
