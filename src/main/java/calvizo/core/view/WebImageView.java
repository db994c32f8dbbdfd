/*
 * Shows an image loaded from a URI inside a FrameLayout, stacking an ImageView (plain, extendable
 * or shadowed, chosen from XML attributes) under a centered progress view. show() looks the URI up
 * in one lazily created hybrid cache shared by all instances; a hit is displayed at once, while a
 * miss starts a DownloadImageTask whose getContent decodes and downsizes the bytes through
 * ImageConverter.onPreCache and whose onPostExecute hands the bitmap back to setResultImage.
 * Setters such as setUri, setMaxAge and setImageConverter must be called before show(), because
 * show() and the task constructor read those fields at that moment. When the view becomes visible
 * with nothing displayed and no task pending, show() runs again.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.RejectedExecutionException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.FileCache;
import calvizo.core.cache.HybridCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.AsyncTaskRunner;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.task.DownloadTask;
import calvizo.core.util.BitmapUtil;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.ViewUtil;

@TargetApi(Build.VERSION_CODES.DONUT)
public class WebImageView extends FrameLayout {
    /**
     * Used as the entry quality when the XML has no "quality" attribute, and as the starting
     * quality for every task.
     */
    public static final int DEFAULT_IMAGE_QUALITY = 100;
    public static final int DEFAULT_MAX_IMAGE_WIDTH = 480;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000, which is six hours if read as milliseconds; each
     * DownloadImageTask copies it into its maxAge.
     */
    public static final int DEFAULT_MAX_CACHE_AGE = 6 * 60 * 60 * 1000;

    /**
     * volatile lets getDefaultCache's first unlocked check see a fully built cache that another
     * thread published.
     */
    private static volatile Cache<FileCache.BitmapCacheEntry> sDefaultCache;
    private static final Object sLockObj = new Object();

    /**
     * Builds the shared cache with the application context, so the cache kept for the whole
     * process does not keep the calling Activity's context alive.
     */
    public static Cache<FileCache.BitmapCacheEntry> getDefaultCache(final Context context){
        if(sDefaultCache == null){
            synchronized(sLockObj){
                // Checked again under the lock so two threads that both passed the first check
                // still create only one cache.
                if(sDefaultCache == null){
                    sDefaultCache = new HybridCache<FileCache.BitmapCacheEntry>(context.getApplicationContext(),
                                                                                new FileCache.OnBitmapCacheEntryListener());
                }
            }
        }
        return sDefaultCache;
    }

    /**
     * ImageConverter(WebImageView) reads this when show() first creates the converter, so changing
     * it after the first show() does not resize later images.
     */
    protected int mMaxImageWidth = DEFAULT_MAX_IMAGE_WIDTH;
    /**
     * 0 means no default image, and showDefaultImage then just clears the bitmap.
     */
    int mDefaultImageId = 0;

    long mMaxAge = DEFAULT_MAX_CACHE_AGE;
    /**
     * True once a bitmap is set. clearImage clears it, and a null download result leaves it false,
     * so the next change to VISIBLE retries show().
     */
    boolean mIsDisplayed = false;

    String mUri;
    /**
     * Non-null only while a download started by show() is pending; setResultImage and clearImage
     * reset it to null.
     */
    DownloadImageTask mTask;

    private Cache<FileCache.BitmapCacheEntry> mCache;

    ImageConverter mImageConverter;
    CompressFormat mCompressFormat = CompressFormat.JPEG;
    int mQuality = DEFAULT_IMAGE_QUALITY;

    private OnTransitionListener mOnTransitionListener;

    private OnLoadListener mOnLoadListener;

    ImageView mImageView;
    View mProgressView;

    boolean mIsExtendable = false;
    boolean mHasShadowImage = false;
    /**
     * In the one-argument constructor loadAttrs never runs, so this stays 0 (View.VISIBLE) and the
     * progress view starts out shown.
     */
    int mProgressVisibility;

    /**
     * Task that fetches the URI through the cache, turns the payload into a BitmapCacheEntry and
     * posts the result back to its WebImageView.
     */
    public static class DownloadImageTask extends DownloadTask<Integer, FileCache.BitmapCacheEntry>{
        protected ImageConverter mImageConverter;
        protected WebImageView mWebImageView;
        protected CompressFormat mCompressFormat = CompressFormat.JPEG;
        protected int mQuality = DEFAULT_IMAGE_QUALITY;

        public DownloadImageTask(final Cache<FileCache.BitmapCacheEntry> cache){
            super(cache);
        }

        /**
         * Copies max age, converter, format and quality from the view now, so setter calls made on
         * the view after this do not change a running download.
         */
        public DownloadImageTask(final Cache<FileCache.BitmapCacheEntry> cache,
                                 final WebImageView webImageView){
            this(cache);
            this.maxAge = webImageView.mMaxAge;
            mWebImageView = webImageView;
            mImageConverter = webImageView.mImageConverter;
            mCompressFormat = webImageView.mCompressFormat;
            mQuality = webImageView.mQuality;
        }

        public DownloadImageTask withWebImageView(final WebImageView webImageView){
            mWebImageView = webImageView;
            return this;
        }

        public DownloadImageTask withImageConverter(final ImageConverter imageConverter){
            mImageConverter = imageConverter;
            return this;
        }

        public DownloadImageTask withMaxAge(final long maxAge){
            this.maxAge = maxAge;
            return this;
        }

        public DownloadImageTask withCompressFormat(final CompressFormat compressFormat){
            mCompressFormat = compressFormat;
            return this;
        }

        public DownloadImageTask withQuality(final int quality){
            mQuality = quality;
            return this;
        }

        @Override
        protected void onPostExecute(final FileCache.BitmapCacheEntry result){
            // A null result, for example from a failed decode, still goes through onPreShow as
            // null, and setResultImage then shows the default image.
            Bitmap converterdImage = mImageConverter.onPreShow(result == null ? null : result.mBitmap);
            if(mWebImageView != null){
                // fromCache is false, so a set transition listener can blend the progress image
                // into the downloaded one.
                mWebImageView.setResultImage(converterdImage, false);
            }
        }

        @Override
        protected FileCache.BitmapCacheEntry getContent(final byte[] payload){
            // Returns null when the converter yields no bitmap, so no entry is created for an
            // undecodable payload.
            Bitmap bitmap = mImageConverter.onPreCache(payload);
            FileCache.BitmapCacheEntry entry = null;
            if(bitmap != null){
                entry = new FileCache.BitmapCacheEntry();
                entry.mBitmap = bitmap;
                entry.mQuality = mQuality;
                entry.mCompressFormat = mCompressFormat;
            }
            return entry;
        }

        /**
         * Builds a new task with the same cache, view, converter, max age, format and quality,
         * rather than copying fields through Object.clone.
         */
        @Override
        public Object clone(){
            return new DownloadImageTask(cache).withWebImageView(mWebImageView)
                                               .withImageConverter(mImageConverter)
                                               .withMaxAge(maxAge)
                                               .withCompressFormat(mCompressFormat)
                                               .withQuality(mQuality);
        }
    }
    
    public static class ImageConverter {
        int mMaxImageWidth;

        public ImageConverter(final int maxImageWidth){
            mMaxImageWidth = maxImageWidth;
        }

        public ImageConverter(final WebImageView webImageView){
            mMaxImageWidth = webImageView.mMaxImageWidth;
        }

        /**
         * Decodes with RGB_565 (two bytes per pixel) and then scales down wide images.
         */
        public Bitmap onPreCache(final byte[] payload){
            Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            Bitmap retval = BitmapUtil.getBitmap(payload, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Scale down to the maximum width, keeping the aspect ratio
            if(outWidth > mMaxImageWidth){
                // Multiplies before dividing to keep integer precision: a 960x640 image with max
                // width 480 gives h = 480 * 640 / 960 = 320, so it becomes 480x320.
                int h = mMaxImageWidth * outHeight / outWidth;
                retval = BitmapUtil.resize(retval, mMaxImageWidth, h);
            }
            return retval;
        }
        
        /**
         * Identity hook that runs in onPostExecute just before display; a subclass can override it
         * to transform the bitmap.
         */
        public Bitmap onPreShow(final Bitmap bitmap){
            return bitmap;
        }
    }
    
    /**
     * Without attributes the view always gets a plain ImageView, the shared cache and a
     * ProgressBar.
     */
    public WebImageView(final Context context){
        super(context);
        mImageView = new ImageView(context);
        mCache = getDefaultCache(context);
        init(context);
    }

    public WebImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // loadAttrs must run first because it sets mIsExtendable and mHasShadowImage; when both
        // are true, the extendable view wins.
        loadAttrs(context, attrs);
        if(mIsExtendable){
            mImageView = new ExtendableImageView(context, attrs);
        }else if(mHasShadowImage){
            mImageView = new ShadowImageView(context, attrs);
        }else{
            mImageView = new ImageView(context, attrs);
        }
        init(context);
    }

    public WebImageView(final Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
        // Same choice as the two-argument constructor, with defStyle also passed to the chosen
        // image view.
        loadAttrs(context, attrs);
        if(mIsExtendable){
            mImageView = new ExtendableImageView(context, attrs, defStyle);
        }else {
            if(mHasShadowImage){
                mImageView = new ShadowImageView(context, attrs, defStyle);
            }else{
                mImageView = new ImageView(context, attrs, defStyle);
            }
        }
        init(context);
    }

    /**
     * Reads attributes with no namespace. Any compressFormat other than "png", including a missing
     * one, gives JPEG, and a missing maxImageWidth keeps the current field value.
     */
    protected void loadAttrs(final Context context, final AttributeSet attrs){
        String compressFormatStr = attrs.getAttributeValue(null, "compressFormat");
        if("png".equals(compressFormatStr)){
            mCompressFormat = CompressFormat.PNG; 
        }else{
            mCompressFormat = CompressFormat.JPEG;
        }
        mQuality = attrs.getAttributeIntValue(null, "quality", DEFAULT_IMAGE_QUALITY);
        mCache = getDefaultCache(context);
        mIsExtendable = attrs.getAttributeBooleanValue(null, "extendable", false);
        mHasShadowImage = ViewUtil.getAttributeBoolean(getResources(), attrs, null, "hasShadowImage", false);
        mMaxImageWidth = attrs.getAttributeIntValue(null, "maxImageWidth", mMaxImageWidth);

        // A non-zero resource id replaces the default ProgressBar with an ImageView showing that
        // resource; init only creates a ProgressBar when this is unset.
        int progressResId = attrs.getAttributeResourceValue(null, "progressResId", 0);
        if(progressResId != 0){
            ImageView pv = new ImageView(context);
            pv.setImageResource(progressResId);
            mProgressView = pv;
        }

        // Missing or unrecognised values fall back to INVISIBLE.
        String progressVisibility = attrs.getAttributeValue(null, "progressVisibility");
        if("gone".equals(progressVisibility)){
            mProgressVisibility = View.GONE;
        }else if("visible".equals(progressVisibility)){
            mProgressVisibility = View.VISIBLE;
        }else{
            mProgressVisibility = View.INVISIBLE;
        }
    }

    /**
     * The image view is added before the progress view, so the FrameLayout draws the progress view
     * on top of the image.
     */
    protected void init(final Context context){
        if(mProgressView == null){
            mProgressView = new ProgressBar(context);
        }
        mProgressView.setVisibility(mProgressVisibility);
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                                                             LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;
        mProgressView.setLayoutParams(progressLayoutParams);
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                     LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);
        addView(mProgressView);
    }

    public void show(){
        // Cancels any pending task and blanks the image before a new lookup begins.
        clearImage();
        // The converter is created only once per view, so it keeps the mMaxImageWidth in force at
        // the first show().
        if(mImageConverter == null){
            mImageConverter = new ImageConverter(this);
        }
        if (mUri != null){
            FileCache.BitmapCacheEntry entry = mCache.get(mUri);
            if (entry == null){
                // mIsDisplayed stays false here until setResultImage receives a bitmap.
                mProgressView.setVisibility(View.VISIBLE);
                try{
                    mTask = new DownloadImageTask(mCache, this);
                    AsyncTaskRunner<String, Integer, FileCache.BitmapCacheEntry> runner;
                    runner = AsyncTaskRunnerFactory.newAsyncTaskRunner(mTask);
                    runner.start(mUri);
                }catch(RejectedExecutionException e){
                    // Executor is saturated: retry once from a separate thread after a short delay
                    Runnable runner = new Runnable(){
                        @Override
                        public void run(){
                            try{
                                // Waits one second on a new plain thread; the retry's runner.start
                                // then runs on this background thread rather than the caller's.
                                Thread.sleep(1000);
                            }catch(InterruptedException ignore){}
                            try{
                                mTask = new DownloadImageTask(mCache, WebImageView.this);
                                AsyncTaskRunner<String, Integer, FileCache.BitmapCacheEntry> retryRunner
                                    = AsyncTaskRunnerFactory.newAsyncTaskRunner(mTask);
                                retryRunner.start(mUri);
                            }catch(Exception retryException){
                                if(ConfigUtil.isDebug()){
                                    Log.w("r2core", "show image retry error", retryException);
                                }
                            }
                        }
                    };
                    // If the retry thread cannot be started, the error is only logged, and only in
                    // debug builds.
                    try{
                        Thread thread = new Thread(runner);
                        thread.start();
                    }catch(Exception retryExp){
                        if(ConfigUtil.isDebug()){
                            Log.w("r2core", "show image retry error", retryExp);
                        }
                    }
                }
            }else{
                // fromCache true skips the transition listener, so cached images appear directly.
                setResultImage(entry.mBitmap, true);
                mIsDisplayed = true;
            }
        }else{
            showDefaultImage();
            mIsDisplayed = true;
        }
    }
    
    /**
     * Called with a bitmap from the cache or from the task. A null bitmap shows the default image;
     * either way it clears mTask, hides the progress view and notifies the load listener only for
     * a non-null bitmap.
     */
    void setResultImage(final Bitmap converterdImage, final boolean fromCache){
        final ImageView view = mImageView;
        if(converterdImage == null){
            showDefaultImage();
        }else{
            // The transition runs only for a fresh download with a listener set and a progress
            // view present.
            if(mOnTransitionListener == null || fromCache || mProgressView == null){
                view.setImageBitmap(converterdImage);
            }else{
                Drawable progressDrawable = null;
                if(mProgressView instanceof ImageView){
                    ImageView progressImageView = (ImageView)mProgressView;
                    progressDrawable = progressImageView.getDrawable();
                }else{
                    // A progress view that is not an ImageView, such as the ProgressBar, is
                    // captured through its drawing cache so it can serve as the starting drawable.
                    final View progressView = mProgressView;
                    progressView.setDrawingCacheEnabled(true);
                    progressDrawable = new BitmapDrawable(getResources(),progressView.getDrawingCache());
                }
                // An ImageView progress view with no drawable falls back to setting the bitmap
                // directly.
                if(progressDrawable == null){
                    view.setImageBitmap(converterdImage);
                }else{
                    BitmapDrawable transitiondDrawable = new BitmapDrawable(getContext().getResources(),
                                                                            converterdImage);
                    Drawable resultDrawable = mOnTransitionListener.onTransition(progressDrawable,
                                                                               transitiondDrawable);
                    view.setImageDrawable(resultDrawable);
                }
            }
            mIsDisplayed = true;
        }
        // Runs on both the null and non-null paths, which lets onVisibilityChanged start a new
        // load later.
        mTask = null;
        mProgressView.setVisibility(View.INVISIBLE);
        if((converterdImage != null) && (mOnLoadListener != null)){
        	mOnLoadListener.onLoad(converterdImage);
        }
    }	

    /**
     * With id 0 the image is just cleared. The progress view is hidden here only when the resource
     * loads; a missing resource clears the image instead.
     */
    private void showDefaultImage(){
        if(mDefaultImageId == 0){
            mImageView.setImageBitmap(null);
        }else{
            try {
                mImageView.setImageDrawable(getResources().getDrawable((mDefaultImageId)));
                if(mProgressView.getVisibility() != View.INVISIBLE){
                    mProgressView.setVisibility(View.INVISIBLE);
                }
            } catch (Resources.NotFoundException e) {
                mImageView.setImageBitmap(null);
                if(ConfigUtil.isDebug()){
                    Log.w("r2core", "showDefaultImage.NotFoundException", e);
                }
            }
        }
    }

    /**
     * Blanks the image, cancels a pending task with interruption allowed, and marks nothing as
     * displayed.
     */
    private void clearImage(){
        mImageView.setImageBitmap(null);
        if(mTask != null){
            mTask.cancel(true);
            mTask = null;
        }
        mIsDisplayed = false;
    }

    public void setUri(final String uri) {
        mUri = uri;
    }
    
    public String getUri(){
        return mUri;
    }

    public void setDefaultImageId(final int defaultImageId) {
        mDefaultImageId = defaultImageId;
    }

    /**
     * Only tasks created after this call use the new age, since each task copies it in its
     * constructor.
     */
    public void setMaxAge(final long cacheExpired) {
        mMaxAge = cacheExpired;
    }
    
    public void setMaxImageWidth(final int maxImageWidth){
        mMaxImageWidth = maxImageWidth;
    }
    
    public int getMaxImageWidth(){
        return mMaxImageWidth;
    }

    /**
     * Returns a new empty MemoryCache on each call, separate from the hybrid cache the view
     * actually reads and writes.
     */
    @Deprecated
    public Cache<Bitmap> getCache(){
        return new MemoryCache<Bitmap>();
    }

    /**
     * Reloads on becoming visible only if no image is shown and no download is pending, which
     * avoids starting a second task for the same view.
     */
    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility){
        if(visibility == VISIBLE){
            if( !mIsDisplayed && mTask == null){
                show();
            }
        }
    }

    public ImageView getImageView(){
        return mImageView;
    }

    public void setImageConverter(final ImageConverter imageConverter){
        mImageConverter = imageConverter;
    }

    /**
     * Has an effect only when the progress view is the default ProgressBar; a progressResId
     * ImageView ignores it.
     */
    public void setProgressDrawable(final Drawable progressDrawable){
        if(mProgressView instanceof ProgressBar){
            ProgressBar pv = (ProgressBar)mProgressView;
            pv.setProgressDrawable(progressDrawable);
        }
    }
    
    /**
     * Gets the current progress drawable and a BitmapDrawable of the downloaded image; the
     * returned drawable is set on the image view.
     */
    public interface OnTransitionListener{
        Drawable onTransition(Drawable progressDrawable, Drawable resourceDrawable);
    }

    @Deprecated
    public interface TransitionListener extends OnTransitionListener{}
    
    @Deprecated
    public void setTransitionListener(final TransitionListener listener){
        mOnTransitionListener = listener;
    }
    
    public void setOnTransitionListener(final OnTransitionListener listener){
        mOnTransitionListener = listener;
    }
    
    /**
     * Called after the image is set and the progress view hidden, only for non-null bitmaps from
     * either the cache or a download.
     */
    public interface OnLoadListener{
    	void onLoad(Bitmap bitmap);
    }
    
    public void setOnLoadListener(final OnLoadListener listener){
    	mOnLoadListener = listener;
    }

}
