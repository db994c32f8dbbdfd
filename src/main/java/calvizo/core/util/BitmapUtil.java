/*
 * Decodes bitmaps from resources, files, byte arrays and streams, and makes resized, rotated or
 * scaled copies. Every decode runs while holding a lock on the class, so decodes from different
 * threads happen one at a time. Every decode also catches any Throwable, including
 * OutOfMemoryError, and returns null instead. The width/height variants for resources, files and
 * byte arrays decode twice: a bounds-only pass fills outWidth and outHeight, calculateInSampleSize
 * turns those into a power-of-two sample size, and the second pass decodes the downsampled pixels.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

@TargetApi(4)
public class BitmapUtil {

    /**
     * No instance is needed; every member is static.
     */
    protected BitmapUtil() {

    }

    public static Bitmap getBitmap(Resources res, int id) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(res, id);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(Resources res, int id, int width, int height) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this pass reads only the image size into opts and
                // returns no pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, id, opts);
                opts.inSampleSize = calculateInSampleSize(opts, width, height);
                // This flag must be cleared before the second pass, or that pass would also return
                // only bounds.
                opts.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeResource(res, id, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(Resources res, int id, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(res, id, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(String pathName) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(pathName);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(String pathName, int width, int height) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, opts);
                opts.inSampleSize = calculateInSampleSize(opts, width, height);
                opts.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(pathName, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(String pathName, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(pathName, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(byte[] data) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                // A null array throws on data.length inside the try, so the method returns null.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(byte[] data, int width, int height) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                opts.inSampleSize = calculateInSampleSize(opts, width, height);
                opts.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(byte[] data, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(InputStream is) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(InputStream is, int width, int height) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.outWidth = width;
                opts.outHeight = height;

                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    public static Bitmap getBitmap(InputStream is, BitmapFactory.Options opts) {
        synchronized (BitmapUtil.class) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Throwable t) {

            }
            return bitmap;
        }
    }

    /**
     * Returns the largest power of two that still leaves the decoded image at least width by
     * height. For example, a 2000x1500 source with target 400x300 doubles to 2 (1000x750) and then
     * 4 (500x375), and stops because 2000/8 is 250, below 400, giving 4. A width or height of zero
     * or less skips the loop and returns 1, which decodes at full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int width, int height) {
        int inSampleSize = 1;
        if (width > 0 && height > 0) {
            // Both dimensions must stay at or above the target after the next halving, so the
            // result is never smaller than requested on either side.
            while (opts.outWidth / (inSampleSize * 2) >= width
                    && opts.outHeight / (inSampleSize * 2) >= height) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap resize(Bitmap originalImage, int width, int height) {
        // Stretches to exactly width by height with filtering, without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(originalImage, width, height, true);
    }

    /**
     * Copies the region at x,y of size width by height from the source, rotating it by degrees and
     * then scaling it by scaleX and scaleY, with filtering.
     */
    public static Bitmap transform(
            Bitmap originalImage,
            int x,
            int y,
            int width,
            int height,
            float scaleX,
            float scaleY,
            float degrees) {

        Matrix m = new Matrix();
        // postRotate followed by postScale applies the rotation first and the scale second.
        m.postRotate(degrees);
        m.postScale(scaleX, scaleY);

        return Bitmap.createBitmap(originalImage, x, y, width, height, m, true);
    }

    public static Bitmap rotate(Bitmap originalImage, float degrees) {
        // Uses the full image and unit scale, so only the rotation changes it.
        return transform(
                originalImage,
                0,
                0,
                originalImage.getWidth(),
                originalImage.getHeight(),
                1.0f,
                1.0f,
                degrees
                );
    }

}
