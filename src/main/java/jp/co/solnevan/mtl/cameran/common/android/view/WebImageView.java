/*
 * A FrameLayout that stacks an ImageView under a progress view and shows a bitmap for a URI, taken
 * from a cache or downloaded asynchronously. show() clears the current state and checks the cache
 * by URI. On a hit it displays the bitmap at once; on a miss it starts a DownloadImageTask. That
 * task runs the ImageConverter's onPreCache on the downloaded bytes, then passes the result
 * through onPreShow into setResultImage. setResultImage hands non-null results to the subclass's
 * storeImage, optionally builds a transition drawable, and hides the progress view. The shared
 * flags mTask and mIsDisplayed let onVisibilityChanged call show() only while nothing is displayed
 * and no task is pending.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

import jp.co.solnevan.mtl.cameran.common.android.exception.CameranFatalException;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

import calvizo.core.cache.Cache;
import calvizo.core.cache.FileCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.DownloadTask;
import calvizo.core.util.BitmapUtil;
import calvizo.core.view.ExtendableImageView;

/**
 * Webキャッシュ対応型のImageView
 *
 * ネットワークからbyte配列でデータを取得、そのデータを加工した後キャッシュに保存・表示するもの
 *
 */
public abstract class WebImageView extends FrameLayout {
	/** デフォルトのキャッシュオブジェクト */
	private static final Cache<Bitmap> sMemoryCache = new MemoryCache<Bitmap>();
	/** キャッシュオブジェクト */
	private Cache<Bitmap> mCache;
	/** データ変換オブジェクト */
	ImageConverter mImageConverter;
	/** 画像を表示する場所 */
	ImageView mImageView;
	/** プログレス表示 */
	View mProgressView;
	/** プログレス表示の表示・非表示 */
	int mProgressVisibility;
	/** 通信タスク */
	DownloadImageTask mTask;
	/** 画像のURL */
	String mUri;
	/** 画像の最大幅 */
	public int maxImageWidth = 480;
	/** データがない時に表示するデフォルトの画像 */
	int mDefaultImageId = 0;
	/** データの有効期限 */
	long mMaxAge = 1000 * 60 * 60 * 6;// 6hour
	/** 表示済みかどうか */
	boolean mIsDisplayed = false;
	/** 拡大対応型にするかどうか */
	boolean mIsExtendable = false;
	/** コンテクスト */
	protected Context mContext;
	/**
	 * When null, images are set directly with no transition.
	 */
	private TransitionListener mTransitionListener;

	/**
	 * constructor
	 *
	 * @param context
	 */
	public WebImageView(Context context) {
		super(context);
		mContext = context;
		mImageView = new ImageView(context);
		// No attributes are read here, so mProgressVisibility keeps its int default 0, which
		// equals VISIBLE: the progress view starts shown.
		mCache = sMemoryCache;
		init(context);
	}

	/**
	 * constructor
	 *
	 * @param context
	 * @param attrs
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// loadAttrs must run first because it sets mIsExtendable, which picks the image view
		// class, and it may set mProgressView before init checks it.
		loadAttrs(context, attrs);
		mContext = context;
		if (mIsExtendable) {
			mImageView = new ExtendableImageView(context, attrs);
		} else {
			mImageView = new ImageView(context, attrs);
		}
		init(context);
	}

	/**
	 * constructor
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttrs(context, attrs);
		mContext = context;
		if (mIsExtendable) {
			mImageView = new ExtendableImageView(context, attrs, defStyle);
		} else {
			mImageView = new ImageView(context, attrs, defStyle);
		}
		init(context);
	}

	/**
	 * attributeをロードする
	 *
	 */
	protected void loadAttrs(Context context, AttributeSet attrs) {
		// キャッシュをファイル対応型にする
		String cacheName = attrs.getAttributeValue(null, "cache");
		// Attributes are read without a namespace. Only "file" selects a per-view FileCache; any
		// other value or absence uses the static memory cache shared by every instance.
		if ("file".equals(cacheName)) {
			String compressFormat = attrs.getAttributeValue(null,
					"compressFormat");
			Bitmap.CompressFormat format;
			// Any value other than "png", including none, gives JPEG; quality defaults to 100.
			if ("png".equals(compressFormat)) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
			int quality = attrs.getAttributeIntValue(null, "quality", 100);
			mCache = new FileCache<Bitmap>(context,
					new FileCache.OnBitmapCacheListener(format, quality));
		} else {
			mCache = sMemoryCache;
		}

		// 拡大対応型にするかどうか（デフォルトfalse)
		mIsExtendable = attrs.getAttributeBooleanValue(null, "extendable",
				false);

		// プログレス表示の画像を指定
		int progressResId = attrs
				.getAttributeResourceValue(null, "progressResId", 0);
		// 0 means the attribute is absent, so init later falls back to a ProgressBar.
		if (progressResId != 0) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(progressResId);
			mProgressView = imageView;
		}

		// プログレス表示の visible/gone/invisible
		String visibility = attrs.getAttributeValue(null, "progressVisibility");
		// A missing or unknown value falls through to INVISIBLE.
		if ("gone".equals(visibility)) {
			mProgressVisibility = GONE;
		} else if ("visible".equals(visibility)) {
			mProgressVisibility = VISIBLE;
		} else {
			mProgressVisibility = INVISIBLE;
		}
	}

	protected void init(Context context) {
		// プログレス表示の初期化
		if (mProgressView == null) {
			mProgressView = new ProgressBar(context);
		}
		mProgressView.setVisibility(mProgressVisibility);
		FrameLayout.LayoutParams lParamsProgress = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lParamsProgress.gravity = Gravity.CENTER;
		mProgressView.setLayoutParams(lParamsProgress);

		// 画像表示領域の初期化
		FrameLayout.LayoutParams lParamsImage = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(lParamsImage);

		// Order matters: FrameLayout draws later children on top, so the progress view is drawn
		// over the image.
		addView(mImageView);
		addView(mProgressView);
	}

	/**
	 * 画像の表示
	 *
	 */
	public void show() {
		clearImage();
		// The converter is created lazily, so one set through setImageConverter before show() is
		// kept.
		if (mImageConverter == null) {
			mImageConverter = new ImageConverter(this);
		}
		if (mUri != null) {
			Bitmap bitmap = mCache.get(mUri);
			if (bitmap == null) {
				mProgressView.setVisibility(VISIBLE);
				try {
					// 非同期で画像を取得
					mTask = new DownloadImageTask(mCache, this);
					// When the executor refuses new work, execute throws
					// RejectedExecutionException, which is handled below.
					mTask.execute(mUri);
				} catch (java.util.concurrent.RejectedExecutionException e) {
					// 通信を何回も行うと例外がくるので、少し時間開けて再度実行する
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// 少し時間をおいてリトライ
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							try {
								// 非同期で画像を取得
								mTask = new DownloadImageTask(mCache,
										WebImageView.this);
								mTask.execute(mUri);
							} catch (Exception e2) {

							}
						}
					};
					try {
						Thread t = new Thread(r);
						t.start();
					} catch (Exception e4) {

					}
				}

			} else {
				// On a cache hit, isLoadedFromCache is true, which skips the transition, and
				// onPreShow is not applied.
				setResultImage(bitmap, true);
				mIsDisplayed = true;
			}
		} else {
			// A null URI counts as displayed, so later visibility changes do not call show()
			// again.
			showDefaultImage();
			mIsDisplayed = true;
		}
	}

	/**
	 * 取得してきた画像を表示（もしくはデフォルトの画像を表示)
	 *
	 */
	void setResultImage(Bitmap result, boolean isLoadedFromCache) {
		// A null result leaves mIsDisplayed false while mTask is cleared below, so the next change
		// to VISIBLE runs show() again.
		if (result == null) {
			showDefaultImage();
		} else {
			// The filename is the text after the last separator: "a/b/c.png" gives "c.png". With
			// no separator, pos is -1 and the whole URI is used. Failures in storeImage are
			// ignored so the image still shows.
			int pos = mUri.lastIndexOf(File.separator);
			try {
				String filename = mUri.substring(pos + 1);
				storeImage(filename, result);
			} catch (Exception e) {
				// nop
			}

			// The transition is used only for fresh downloads and only when a listener is set.
			if (mTransitionListener != null && !isLoadedFromCache && mProgressView != null) {
				// プログレスの画像がある場合、取得した画像にふんわり表示
				Drawable startDrawable = null;

				if (mProgressView instanceof ImageView) {
					startDrawable = ((ImageView) mProgressView).getDrawable();
				} else {
					// A progress view that is not an ImageView, such as the default ProgressBar,
					// is captured as a drawing-cache snapshot to use as the starting drawable.
					mProgressView.setDrawingCacheEnabled(true);
					startDrawable = new BitmapDrawable(mProgressView
							.getDrawingCache());
				}

				if (startDrawable == null) {
					// プログレスの画像がない場合は、なにもせずセット
					mImageView.setImageBitmap(result);
				} else {
					Drawable transition = mTransitionListener.onTransition(
							startDrawable, new BitmapDrawable(getContext()
									.getResources(), result));
					mImageView.setImageDrawable(transition);
				}
			} else {
				mImageView.setImageBitmap(result);
			}

			mIsDisplayed = true;
		}
		// Cleared on every path so onVisibilityChanged can start a new load.
		mTask = null;
		// プログレスを隠す
		mProgressView.setVisibility(INVISIBLE);
	}

	/**
	 * デフォルトの画像を表示
	 *
	 */
	private void showDefaultImage() {
		// 0 means no default image is set, so the view is simply emptied.
		if (mDefaultImageId == 0) {
			mImageView.setImageBitmap(null);
		} else {

			try {
				Drawable drawable = getResources()
						.getDrawable(mDefaultImageId);
				mImageView.setImageDrawable(drawable);
				if (mProgressView.getVisibility() != View.INVISIBLE) {
					mProgressView.setVisibility(View.INVISIBLE);
				}
			} catch (Resources.NotFoundException e) {
				// A missing resource id falls back to an empty image.
				mImageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * 画像を削除する
	 *
	 */
	private void clearImage() {

		// 表示されていた画像を削除する
		mImageView.setImageBitmap(null);

		// ダウンロード中のタスクがあれば削除する
		if (mTask != null) {
			// Cancels with interruption allowed. Dropping the reference lets onVisibilityChanged
			// see that no task is pending.
			mTask.cancel(true);
			mTask = null;
		}
		mIsDisplayed = false;
	}

	/**
	 * 画像のURLをセットする
	 *
	 * @param uri
	 */
	public void setUri(String uri) {
		// Loading does not start here. It starts when show() is called or when the view becomes
		// visible.
		mUri = uri;
	}

	/**
	 * 画像のURLをゲットする
	 *
	 * @return
	 */
	public String getUri() {
		return mUri;
	}

	/**
	 * データがない時に表示するデフォルト画像をセット
	 *
	 * @param drawableResId
	 */
	public void setDefaultImageId(int drawableResId) {
		mDefaultImageId = drawableResId;
	}

	/**
	 * キャッシュ保有期限を変更する
	 *
	 * @param maxAge
	 */
	public void setMaxAge(long maxAge) {
		// DownloadImageTask copies this value when it is constructed, so only tasks created
		// afterwards see the change.
		mMaxAge = maxAge;
	}

	/**
	 * 画像がこのサイズ以上であれば、指定したサイズに縮小する（比率は維持したまま）
	 *
	 * @param maxWidth
	 */
	public void setMaxImageWidth(int maxWidth) {
		// 0 disables resizing in onPreCache.
		maxImageWidth = maxWidth;
	}

	/**
	 * Receives every non-null result, from cache or download, with the filename cut from the URI.
	 */
	protected abstract void storeImage(String filename, Bitmap bitmap);

	public Cache<Bitmap> getCache() {
		return mCache;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// 一度表示したことがなく、データの取得タスクがセットされていなければ、画像表示処理を実行
		if (visibility == View.VISIBLE) {
			// For example, becoming visible while a download is running does nothing, because
			// mTask is non-null.
			if (mIsDisplayed == false && mTask == null) {
				show();
			}
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageConverter(ImageConverter converter) {
		mImageConverter = converter;
	}

	/**
	 * プログレス用drawableのセット
	 *
	 * @param d
	 */
	public void setProgressDrawable(Drawable d) {
		// Has no effect when the progress view is an ImageView created from progressResId.
		if (mProgressView instanceof ProgressBar) {
			((ProgressBar) mProgressView).setProgressDrawable(d);
		}

	}

	public void setTransitionListener(TransitionListener listener) {
		mTransitionListener = listener;
	}

	/**
	 * プログレスを非表示にする
	 *
	 */
	public void dismissProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hooks a subclass can override. onPreCache turns downloaded bytes into the bitmap that is
	 * cached; onPreShow adjusts the bitmap before display.
	 */
	public static class ImageConverter {
		/**
		 * 親となるWebimageView
		 */
		WebImageView mWebImageView;

		/**
		 * コンストラクタ
		 *
		 * @param webImageView
		 */
		public ImageConverter(WebImageView webImageView) {
			mWebImageView = webImageView;
		}

		/**
		 * ネットから画像をダウンロードした後
		 *
		 * キャッシュやディスクに保存する前に呼び出されるメソッド
		 *
		 * デフォルトの実装はリサイズのみ
		 *
		 * @param data
		 * @return
		 */
		public Bitmap onPreCache(byte[] data) throws CameranFatalException {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				Bitmap result = BitmapUtil.getBitmap(data, opt);

				int width = opt.outWidth;
				int height = opt.outHeight;

				// 最大幅を超えていれば比率を維持したまま縮小
				if (mWebImageView.maxImageWidth != 0 && width > mWebImageView.maxImageWidth) {
					// With a max of 480, a 960x720 image gives height 480*720/960 = 360 and width
					// 480. Integer division truncates.
					height = (mWebImageView.maxImageWidth * height) / width;
					width = mWebImageView.maxImageWidth;
					result = BitmapUtil.resize(result, width, height);
				}
				return result;
			} catch (OutOfMemoryError e) {
				Logger.exception(e);
				throw new CameranFatalException(e);
			}
		}

		/**
		 * キャッシュより画像を取得した後
		 *
		 * 画像を処理し表示する前に呼び出されるメソッド
		 *
		 * @param img
		 * @return
		 */
		public Bitmap onPreShow(Bitmap img) {
			// The default implementation returns the bitmap unchanged.
			return img;
		}
	}

	static class DownloadImageTask extends DownloadTask<Integer, Bitmap> {
		WebImageView mWebImageView;

		DownloadImageTask(Cache<Bitmap> cache, WebImageView view) {
			super(cache);
			mWebImageView = view;
			// maxAge is fixed when the task is built; later setMaxAge calls do not affect this
			// task.
			maxAge = mWebImageView.mMaxAge;
		}

		@Override
		protected void onPostExecute(Bitmap img) {
			// Only the download path goes through onPreShow.
			mWebImageView
					.setResultImage(mWebImageView.mImageConverter.onPreShow(img), false);
		}

		@Override
		protected Bitmap getContent(byte[] data) {
			Bitmap result = null;
			try {
				// Yields null when decoding fails for lack of memory.
				result = mWebImageView.mImageConverter.onPreCache(data);
			} catch (CameranFatalException e) {
				Logger.exception(e);
			}
			return result;
		}
	}

	/**
	 * 取得した画像を表示する際のトランジション用Drawableを生成するリスナ
	 *
	 */
	public interface TransitionListener {
		/**
		 * origin is the progress drawable or its snapshot, and result wraps the new bitmap. The
		 * returned drawable is set on the image view.
		 */
		Drawable onTransition(Drawable origin, Drawable result);
	}
}
