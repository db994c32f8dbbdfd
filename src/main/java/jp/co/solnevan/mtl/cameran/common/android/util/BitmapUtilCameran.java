/*
 * Loads an image from a resource or a file path, scaled to fit inside a maximum width and height
 * while keeping its aspect ratio. Each load first decodes only the bounds, then picks a
 * power-of-two sample size, decodes at that reduced size, and finally resizes to fit exactly. An
 * OutOfMemoryError at any step is wrapped in the checked fatal exception.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.solnevan.mtl.cameran.common.android.exception.CameranFatalException;

import calvizo.core.util.BitmapUtil;

/**
 * 最大サイズに収めて画像を読み込むユーティリティ.
 *
 */
public class BitmapUtilCameran {

	protected BitmapUtilCameran() {
	}

	/**
	 * リソースの画像を、比率を保って maxWidth x maxHeight に収めて読み込む.
	 *
	 * @throws CameranFatalException メモリ不足
	 */
	public static Bitmap getBitmap(Context context, int resId, int maxWidth, int maxHeight)
			throws CameranFatalException {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
			// setSampleSize must run before the second decode because it clears the flag.
			BitmapFactory.decodeResource(context.getResources(), resId, opts);
			setSampleSize(opts, maxWidth, maxHeight);
			return fit(BitmapFactory.decodeResource(context.getResources(), resId, opts), maxWidth, maxHeight);
		} catch (OutOfMemoryError e) {
			throw new CameranFatalException(e);
		}
	}

	/**
	 * ファイル（絶対パス）の画像を、比率を保って maxWidth x maxHeight に収めて読み込む.
	 *
	 * @throws CameranFatalException メモリ不足
	 */
	public static Bitmap getBitmap(String filepath, int maxWidth, int maxHeight) throws CameranFatalException {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			setSampleSize(opts, maxWidth, maxHeight);
			return fit(BitmapFactory.decodeFile(filepath, opts), maxWidth, maxHeight);
		} catch (OutOfMemoryError e) {
			throw new CameranFatalException(e);
		}
	}

	/** 最大サイズを下回らない範囲で間引き率を決める */
	private static void setSampleSize(BitmapFactory.Options opts, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		// Doubles the sample size only while both halved dimensions stay at or above the maximum,
		// so the decoded image is never smaller than the target and fit does the last step. For
		// 4000x3000 into 1000x1000: 2000 and 1500 pass, giving 2; then 750 < 1000 stops it, so
		// decoding yields 2000x1500.
		while (opts.outWidth / (sampleSize * 2) >= maxWidth && opts.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
	}

	/** 最大サイズを超えていれば比率を保って縮小する */
	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		// A failed decode passes null through, and a bitmap already within both limits is returned
		// unscaled.
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
			return bitmap;
		}
		// The smaller ratio keeps both sides within the limits. For 2000x1500 into 1000x1000,
		// min(0.5, 0.667) = 0.5 gives 1000x750. Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		Bitmap result = BitmapUtil.resize(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)));
		// The source is recycled only when resize returned a different bitmap, so the returned
		// bitmap is never one that was recycled here.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
