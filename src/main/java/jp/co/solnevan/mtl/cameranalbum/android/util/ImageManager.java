/*
 * Handles the app's photo and video files end to end: path and name helpers, bitmap decoding and
 * saving, EXIF reading and writing, media store registration and the album database. Files become
 * locked-album entries by carrying a fixed name suffix, which getFileType, isSecurityFile and
 * copyFile recognise and rewrite. Scans (searchAlbumImageInsertToDb, searchTrashImage,
 * scanSecurityImage) gather paths from the media store and folders, build records with
 * getImageInfo and insert missing ones through DaoImageFile and DaoAddedAlbum. Every database call
 * is keyed by the SD card CID from SharedPreferencesHelper, so records follow the currently
 * inserted card.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.BitmapUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.IOUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;

/**
 * 画像・動画ファイル、メディアストア、アルバムDBの管理
 */
public class ImageManager {

	/** ロック(セキュリティ)アルバムのファイル名に付く接尾辞 */
	private static final String SECURITY_IMAGE = "_cameran_security_image";
	/**
	 * Both video suffix spellings are recognised as locked video and stripped by copyFile, but
	 * copyFile only writes SECURITY_VIDEO.
	 */
	private static final String SECURITY_VIDEO = "_cameran_security_video";
	private static final String SECURITY_VEDIO = "_cameran_security_vedio";

	/**
	 * Leading and trailing commas let getFileType match whole entries only, so ",mts," is not
	 * found although "ts" is listed.
	 */
	private static final String VIDEO_SUFFIXES = ",mp4,3gp,3g2,m4v,mov,avi,mkv,webm,wmv,mpg,mpeg,ts,flv,";
	/**
	 * A whole-string match is required; anything else makes getImageInfo fall back to the file's
	 * modification time.
	 */
	private static final String EXIF_DATETIME = "\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d";
	/**
	 * Byte counts are divided by 1048576 with integer truncation, so 1572864 bytes reports as 1
	 * MB.
	 */
	private static final long MEGA = 1024L * 1024L;

	/*-- パス・ファイル名 ---------------------------------------------------------------*/

	/** ファイルの親フォルダのパス */
	public static String getPathByFile(String path) {
		return new File(path).getParent();
	}

	/** フォルダ名 */
	public static String getPathNameByFolder(String folderPath) {
		return new File(folderPath).getName();
	}

	/** ファイルが入っているアルバムの名前(DBに無ければフォルダ名) */
	public static String getPathNameByFile(Context context, String path) {
		String folder = getPathByFile(path);
		DbAddedAlbum album = DaoAddedAlbum.getAlbum(context, SharedPreferencesHelper.getSdCardCID(context), folder);
		return album != null ? album.folderName : getPathNameByFolder(folder);
	}

	/** パス・URLの最後の要素 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 拡張子(ドットなし)。ドットが無ければ文字列全体 */
	public static String getSuffix(String path) {
		// The last dot anywhere counts, so "/a.b/file" yields "b/file" rather than an empty
		// extension.
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/** 0:画像 1:動画 */
	public static int getFileType(Context context, String path) {
		// Locked suffixes are checked before the extension because they follow it, e.g.
		// "a.mp4_cameran_security_video" would otherwise have the suffix
		// "mp4_cameran_security_video".
		if (path.endsWith(SECURITY_IMAGE)) {
			return DbImageFile.TYPE_IMAGE;
		}
		if (path.endsWith(SECURITY_VIDEO) || path.endsWith(SECURITY_VEDIO)) {
			return DbImageFile.TYPE_VIDEO;
		}
		// Lowercasing with Locale.US makes "CLIP.MP4" match; unknown extensions default to image.
		String suffix = "," + getSuffix(path).toLowerCase(Locale.US) + ",";
		return VIDEO_SUFFIXES.contains(suffix) ? DbImageFile.TYPE_VIDEO : DbImageFile.TYPE_IMAGE;
	}

	private static boolean isSecurityFile(String path) {
		return path.endsWith(SECURITY_IMAGE) || path.endsWith(SECURITY_VIDEO) || path.endsWith(SECURITY_VEDIO);
	}

	/** 同じフォルダに存在しないファイル名(name, name_1.jpg, name_2.jpg ...) */
	private static String getNoExistsName(String folder, String name) {
		int dot = name.lastIndexOf('.');
		// Only a dot after the first character counts as an extension, so ".nomedia" becomes
		// ".nomedia_1".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String newName = name;
		// Existing "img.jpg" yields "img_1.jpg", then "img_2.jpg" and so on; a name that is free
		// is returned unchanged.
		for (int i = 1; new File(folder, newName).exists(); i++) {
			newName = base + "_" + i + ext;
		}
		return newName;
	}

	/** 同じフォルダにコピーする時のファイル名 */
	public static String creatCopyFileName(String path) {
		return getNoExistsName(getPathByFile(path), getFileName(path));
	}

	/** 同じフォルダに存在しないファイルのパス(バックアップ用) */
	public static String createExistsFileName(String path) {
		String folder = getPathByFile(path);
		return folder + "/" + getNoExistsName(folder, getFileName(path));
	}

	public static boolean createFolder(String path) {
		File folder = new File(path);
		// True when the folder already exists or was created with any missing parents.
		return folder.isDirectory() || folder.mkdirs();
	}

	/*-- 容量 -----------------------------------------------------------------------*/

	/** ストレージの空き容量(MB) */
	public static long getMegAvailable() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / MEGA;
	}

	/** 画素数から見積もった画像の容量(MB) */
	public static long getMegaSize(long pixels) {
		// Divides a pixel count by 1048576, so 12000000 pixels gives 11.
		return pixels / MEGA;
	}

	public static long getFileMegaSize(File file) {
		return file.length() / MEGA;
	}

	/*-- Bitmap ---------------------------------------------------------------------*/

	public static Bitmap getBitmapFormPath(String path) {
		return BitmapUtil.getBitmap(path);
	}

	public static Bitmap getBitmapFormAssetsPath(Context context, String path) {
		InputStream is = null;
		// Returns null when the asset cannot be opened; the stream is closed in every case.
		try {
			is = context.getAssets().open(path);
			return BitmapUtil.getBitmap(is);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtil.closeQuietly(is);
		}
	}

	public static Bitmap getBitmapFromURL(String url) {
		try {
			// Download failures reported as R2SystemException become a null bitmap.
			return BitmapUtil.getBitmap(HttpClientUtil.getContentAsBytes(url));
		} catch (R2SystemException e) {
			return null;
		}
	}

	public static Drawable bmpToDrawable(Context context, Bitmap bmp) {
		return new BitmapDrawable(context.getResources(), bmp);
	}

	public static Drawable bmpToNinePatchDrawable(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		byte[] chunk = bmp.getNinePatchChunk();
		// Only bitmaps carrying a valid nine-patch chunk get stretchable drawing, with empty
		// padding; others fall back to a plain drawable.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(bmp, chunk, new Rect(), null);
		}
		return new BitmapDrawable(bmp);
	}

	public static Bitmap resize(Bitmap bmp, float width, float height) {
		// Float sizes are truncated by the int cast, e.g. 480.9 becomes 480.
		return bmp == null ? null : BitmapUtil.resize(bmp, (int) width, (int) height);
	}

	public static Bitmap getRotateBitamp(Bitmap bmp, int degree) {
		// A zero angle returns the same bitmap instance rather than a rotated copy.
		return degree == 0 ? bmp : BitmapUtil.rotate(bmp, degree);
	}

	public static Point getImageSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the image header is read, so no pixel memory is used; when decoding fails the
		// reported size is -1, which getImageInfo clamps to 0.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return new Point(opts.outWidth, opts.outHeight);
	}

	/** 幅・高さを下回らない範囲で間引いて読み込み、必要ならEXIFの向きに回転 */
	private static Bitmap decodeFile(String path, float width, float height, boolean rotate) {
		Point size = getImageSize(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while one more halving still keeps both sides at least the
		// target: a 4000x3000 image for 500x500 goes 1, 2, 4 and decodes at 1000x750. Clamping the
		// target to 1 stops the loop from running on for zero targets.
		while (size.x / (opts.inSampleSize * 2) >= Math.max(width, 1)
				&& size.y / (opts.inSampleSize * 2) >= Math.max(height, 1)) {
			opts.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapUtil.getBitmap(path, opts);
		// Rotation reads the EXIF orientation again from the file; a failed decode stays null.
		return bmp != null && rotate ? getRotateBitamp(bmp, getExifDegree(path)) : bmp;
	}

	private static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** 正方形のサムネイル(動画は1フレーム目) */
	public static Bitmap getThumbnailFormPath(Context context, String path, int size) {
		if (path == null) {
			return null;
		}
		Bitmap bmp = getFileType(context, path) == DbImageFile.TYPE_VIDEO
				? getVideoThumbnail(path) : decodeFile(path, size, size, true);
		// extractThumbnail centre-crops to a size by size square.
		return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, size, size);
	}

	public static Bitmap getThumbnailFormUri(Context context, Uri uri, int size) {
		// An unresolvable URI gives a null path, and therefore a null thumbnail.
		return getThumbnailFormPath(context, getPath(context, uri), size);
	}

	public static Bitmap getThumbnailFormResource(Context context, int resId, int width) {
		Bitmap bmp = BitmapUtil.getBitmap(context.getResources(), resId);
		return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, width, width);
	}

	/** 画面表示用の画像(動画はサムネイル) */
	public static Bitmap getFullScreenFormPath(Context context, String path, float width, float height) {
		if (getFileType(context, path) == DbImageFile.TYPE_VIDEO) {
			// Videos return their MINI_KIND frame and ignore the requested width and height.
			return getVideoThumbnail(path);
		}
		return decodeFile(path, width, height, true);
	}

	/** 共有用に指定幅へ縮小した画像 */
	public static Bitmap getShareSizeBmp(String path, int width, boolean rotate) {
		Bitmap bmp = decodeFile(path, width, width, rotate);
		// The decoded image is usually larger than width due to power-of-two sampling, so it is
		// scaled keeping aspect: 1000x750 at width 640 becomes 640x480.
		if (bmp == null || bmp.getWidth() == width) {
			return bmp;
		}
		return resize(bmp, width, (float) width * bmp.getHeight() / bmp.getWidth());
	}

	/** ファイルへ保存(拡張子がpngならPNG、それ以外はJPEG) */
	public static boolean saveBitmapToSd(Context context, Bitmap bmp, String path) {
		if (bmp == null) {
			return false;
		}
		File file = new File(path);
		// If the folder cannot be made, opening the stream throws and the method returns false.
		createFolder(file.getParent());
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// Quality 95 applies to JPEG; PNG compression is lossless and ignores it.
			return bmp.compress(format, 95, os);
		} catch (IOException e) {
			return false;
		} finally {
			IOUtil.closeQuietly(os);
		}
	}

	public static boolean saveBitmapToSd(Context context, Bitmap bmp, String folderPath, String fileName) {
		return saveBitmapToSd(context, bmp, folderPath + "/" + fileName);
	}

	/** 送信用の一時ファイルへ保存 */
	public static File bitmapToFile(Context context, Bitmap bmp) {
		// Every call overwrites the same share thumbnail file; null is returned if saving fails.
		File file = new File(Const.SHARE_THMBNAIL_FILE);
		return saveBitmapToSd(context, bmp, file.getPath()) ? file : null;
	}

	/** URLの画像・動画をフォルダへ保存し、そのパスを返す(失敗時null) */
	public static String saveUrlImageToStorage(Context context, String url, String folderPath, int width, int height,
			int fileType) {
		createFolder(folderPath);
		// The name is the current time to the second with .mp4 for videos and .jpg otherwise;
		// getNoExistsName adds _1, _2 when several saves land in the same second.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ (fileType == DbImageFile.TYPE_VIDEO ? ".mp4" : ".jpg");
		File file = new File(folderPath, getNoExistsName(folderPath, name));
		try {
			HttpClientUtil.toFile(url, file);
		} catch (R2SystemException e) {
			// A partly downloaded file is removed before returning null.
			file.delete();
			return null;
		}
		return file.getPath();
	}

	/*-- EXIF -----------------------------------------------------------------------*/

	private static int getExifDegree(String path) {
		try {
			// Only the three plain rotations map to an angle; mirrored orientations, a missing tag
			// and read errors all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 受信した向き(角度)をEXIFに書き込む */
	public static void setOrientation(String path, String orientation) {
		int value;
		// A null angle counts as "0", and any value other than 90, 180 or 270 is written as normal
		// orientation.
		switch (orientation == null ? "0" : orientation) {
		case "90":
			value = ExifInterface.ORIENTATION_ROTATE_90;
			break;
		case "180":
			value = ExifInterface.ORIENTATION_ROTATE_180;
			break;
		case "270":
			value = ExifInterface.ORIENTATION_ROTATE_270;
			break;
		default:
			value = ExifInterface.ORIENTATION_NORMAL;
		}
		// Read and write failures are ignored, leaving the file unchanged.
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(value));
			exif.saveAttributes();
		} catch (IOException e) {
		}
	}

	/**
	 * 撮影日時(yyyy:MM:dd HH:mm:ss)をEXIFに書き込み、更新日時を設定してメディアストアに反映する
	 */
	public static void setImageInfo(Context context, String path, String dateTime, long lastUpdate) {
		// Only images get the EXIF date; videos still get the modification time and a media rescan
		// below.
		if (getFileType(context, path) == DbImageFile.TYPE_IMAGE) {
			try {
				ExifInterface exif = new ExifInterface(path);
				exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
				exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
				exif.saveAttributes();
			} catch (IOException e) {
			}
		}
		File file = new File(path);
		// lastUpdate is in milliseconds since the epoch, as File.setLastModified expects.
		file.setLastModified(lastUpdate);
		addContents(context, file, getFileType(context, path));
	}

	/** ファイルからDB登録用の情報(サイズ・撮影日時・位置)を作る */
	public static DbImageFile getImageInfo(Context context, String path, int fileType) {
		int width = 0, height = 0;
		double duration = 0;
		String dateTime = null, lat = null, lng = null;
		if (fileType == DbImageFile.TYPE_VIDEO) {
			// Videos get size and duration from their metadata but no date or location, so their
			// date falls back to the file time below.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				// Missing metadata parses to 0; duration comes in milliseconds, so "12500" becomes
				// 12.5 seconds.
				duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
			} catch (RuntimeException e) {
			} finally {
				try {
					retriever.release();
				} catch (IOException e) {
				}
			}
		} else {
			Point size = getImageSize(path);
			// Negative sizes from a failed header decode become 0.
			width = Math.max(size.x, 0);
			height = Math.max(size.y, 0);
			try {
				ExifInterface exif = new ExifInterface(path);
				dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
				lat = toSignedDms(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE),
						exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF), "S");
				lng = toSignedDms(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE),
						exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF), "W");
			} catch (IOException e) {
			}
		}
		// The fallback uses the same pattern as EXIF, so the split below always yields a date part
		// and a time part.
		if (dateTime == null || !dateTime.matches(EXIF_DATETIME)) {
			dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(new File(path).lastModified()));
		}
		// "yyyy:MM:dd HH:mm:ss" splits at the space into a date stored as dt[0] and a time stored
		// as dt[1].
		String[] dt = dateTime.split(" ");
		return new DbImageFile(0, path, SharedPreferencesHelper.getSdCardCID(context), fileType, null, width, height,
				duration, dt[0], dt[1], lat, lng, null, null, null, String.valueOf(System.currentTimeMillis()));
	}

	/** EXIFの度分秒(d/1,m/1,s/100)に南緯・西経なら"-"を付ける(GpsManagerの形式) */
	private static String toSignedDms(String dms, String ref, String negativeRef) {
		// Prefixes "-" only when the hemisphere reference equals negativeRef ("S" or "W"), giving
		// the signed form GpsManager.convertDMS2DEG reads; a null value stays null.
		return dms != null && negativeRef.equals(ref) ? "-" + dms : dms;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/*-- メディアストア -------------------------------------------------------------------*/

	private static Uri getContentsUri(int fileType) {
		// Any type other than video is looked up in the images table.
		return fileType == DbImageFile.TYPE_VIDEO
				? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	/** メディアストアに登録(スキャン)する */
	public static void addContents(Context context, File file, int fileType) {
		// The scan runs in the background with no callback, so the file may not be in the media
		// store yet when this returns.
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
	}

	/** メディアストアから削除する */
	public static void deleteContents(Context context, File file, int fileType) {
		try {
			// Rows are matched on the stored file path in the images or videos table chosen by
			// fileType.
			context.getContentResolver().delete(getContentsUri(fileType), MediaStore.MediaColumns.DATA + " = ?",
					new String[] { file.getPath() });
		} catch (SecurityException e) {
			// メディアストアに無いファイル(ごみ箱・ロック)
		}
	}

	/** ファイルのcontent URI(メディアストアに無ければfile URI) */
	public static Uri getUri(Context context, String path) {
		Uri uri = getContentsUri(getFileType(context, path));
		// The first row whose stored path equals path supplies the ID; with no match, or a null
		// cursor, a file URI is returned.
		Cursor c = context.getContentResolver().query(uri, new String[] { BaseColumns._ID },
				MediaStore.MediaColumns.DATA + " = ?", new String[] { path }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					return ContentUris.withAppendedId(uri, c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		return Uri.fromFile(new File(path));
	}

	/** URIのファイルパス(分からなければnull) */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// File URIs need no lookup; other URIs are queried for the path column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (RuntimeException e) {
			// DATA列を持たない他アプリのプロバイダ
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private static void queryContentsPath(Context context, Uri uri, Collection<String> paths) {
		// Collects every non-null stored path from the table; a null cursor adds nothing.
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				if (c.getString(0) != null) {
					paths.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
	}

	/*-- コピー・削除 ----------------------------------------------------------------*/

	/**
	 * ファイルをアルバムフォルダへコピーしてDBに登録する。
	 * ロックアルバム(albumType 1)へは接尾辞を付け、公開アルバム(0)へは外す。
	 *
	 * @return コピー先のパス(失敗時null)
	 */
	public static String copyFile(Context context, String srcPath, String toFolderPath, int albumType,
			boolean isExistsNoMedia, boolean isNoDelOldFile) {
		int type = getFileType(context, srcPath);
		String name = getFileName(srcPath);
		// All locked suffixes are removed wherever they occur in the name:
		// "a.jpg_cameran_security_image" becomes "a.jpg".
		String plainName = name.replace(SECURITY_IMAGE, "").replace(SECURITY_VIDEO, "").replace(SECURITY_VEDIO, "");
		// Type 1 re-adds the suffix matching the file type, type 0 uses the plain name, and any
		// other type keeps the source name unchanged.
		if (albumType == 1) {
			name = plainName + (type == DbImageFile.TYPE_VIDEO ? SECURITY_VIDEO : SECURITY_IMAGE);
		} else if (albumType == 0) {
			name = plainName;
		}
		createFolder(toFolderPath);
		String toPath = toFolderPath + "/" + getNoExistsName(toFolderPath, name);

		boolean copied = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(toPath);
			IOUtil.copy(in, out);
			copied = true;
		} catch (IOException | R2SystemException e) {
		} finally {
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(out);
		}
		// The partial target is deleted so a failed copy leaves no stray file.
		if (!copied) {
			new File(toPath).delete();
			return null;
		}
		// Keeping the source modification time makes the fallback date in getImageInfo match the
		// original.
		new File(toPath).setLastModified(new File(srcPath).lastModified());
		copyContents(context, srcPath, toPath, albumType, isExistsNoMedia);
		return toPath;
	}

	/**
	 * コピー元の情報(コメント・日時・位置など)でコピー先をDBに登録し、公開アルバムならメディアストアにも登録する
	 */
	public static void copyContents(Context context, String srcPath, String toPath, int albumType,
			boolean isExistsNoMedia) {
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		// The source's DB record is reused so its stored details carry over; only when none exists
		// is a new record read from the file.
		DbImageFile image = DaoImageFile.getImage(context, srcPath, cid);
		if (image == null) {
			image = getImageInfo(context, srcPath, getFileType(context, srcPath));
		}
		image.filePath = toPath;
		image.lastUpdate = String.valueOf(System.currentTimeMillis());
		// The record is inserted only if the target path is not already in the DB, avoiding
		// duplicate rows.
		if (DaoImageFile.getImage(context, toPath, cid) == null) {
			DaoImageFile.insertImage(context, image);
		}
		// Only public albums are added to the media store, and only when isExistsNoMedia is false.
		if (albumType == 0 && !isExistsNoMedia) {
			addContents(context, new File(toPath), image.fileType);
		}
	}

	/**
	 * ファイル・フォルダを削除し、DB(画像・アルバム)とメディアストアからも削除する
	 */
	public static boolean delete(Context context, File file) {
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		// Children are deleted first so the folder is empty when it is removed itself; folders
		// drop their album row, files their media store and image rows.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					delete(context, child);
				}
			}
			DaoAddedAlbum.deleteAlbum(context, cid, file.getPath());
		} else {
			deleteContents(context, file, getFileType(context, file.getPath()));
			DaoImageFile.deleteImage(context, file.getPath(), cid);
		}
		// Only the outcome of deleting this file or folder is returned; child failures are not
		// reported.
		return file.delete();
	}

	/** Web画像選択用のキャッシュを削除 */
	public static void deleteWebImageCache(Context context) {
		// Only entries directly inside the web cache folder are deleted; the matching DB rows are
		// then cleared by folder.
		File[] files = new File(Const.WEBCACHE_FOLDER_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		DaoImageFile.deleteWebviewImage(context, Const.WEBCACHE_FOLDER_PATH,
				SharedPreferencesHelper.getSdCardCID(context));
	}

	/*-- アルバム・画像の検索 -------------------------------------------------------------*/

	/** フォルダ直下の画像(DB登録済みで実在するもの) */
	public static ArrayList<AlbumFolderData> searchFolderImageDb(Context context, String folderPath) {
		return searchFolderImageDb(context, folderPath, -1);
	}

	/** フォルダ直下の指定タイプの画像(fileType -1 で全て) */
	public static ArrayList<AlbumFolderData> searchFolderImageDb(Context context, String folderPath, int fileType) {
		ArrayList<AlbumFolderData> list = new ArrayList<AlbumFolderData>();
		for (DbImageFile image : DaoImageFile.getFolderImage(context, SharedPreferencesHelper.getSdCardCID(context),
				folderPath)) {
			// Rows are kept only if their parent folder equals folderPath exactly, the type
			// matches (fileType below 0 accepts all) and the file still exists.
			if (folderPath.equals(getPathByFile(image.filePath)) && (fileType < 0 || image.fileType == fileType)
					&& new File(image.filePath).isFile()) {
				list.add(new AlbumFolderData(null, image.filePath, image.fileDate, image.fileTime, image.duration));
			}
		}
		return list;
	}

	public static boolean isFolderImageType(Context context, String folderPath, int fileType) {
		return searchFolderImageDb(context, folderPath, fileType).size() > 0;
	}

	/**
	 * 指定タイプのアルバム一覧。枚数はDBを実際の画像数に合わせ、サムネイル未設定なら先頭の画像にする
	 */
	public static ArrayList<AlbumListData> searchDbFolderImage(Context context, int albumType) {
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		ArrayList<AlbumListData> list = new ArrayList<AlbumListData>();
		for (DbAddedAlbum album : DaoAddedAlbum.getAllAlbum(context, cid, String.valueOf(albumType))) {
			ArrayList<AlbumFolderData> images = searchFolderImageDb(context, album.folderPath);
			// The stored photo count is corrected to the number of existing files as a side effect
			// of listing.
			if (images.size() != album.photoNum) {
				DaoAddedAlbum.updateAlbumPhotoNum(context, cid, album.folderPath, images.size());
			}
			String thumbnail = album.thumbnailPath;
			// A missing or deleted album thumbnail falls back to the first listed image; an empty
			// album keeps the stored value.
			if ((thumbnail == null || !new File(thumbnail).isFile()) && images.size() > 0) {
				thumbnail = images.get(0).filePath;
			}
			list.add(new AlbumListData(album.folderPath, thumbnail, album.folderName, images.size(), album.albumType,
					album.tagColor, album.skinId));
		}
		return list;
	}

	private static void insertAlbum(Context context, String cid, String folderPath, String folderName, int photoNum,
			int albumType) {
		// The sort index is the current record count, so a new album goes after all existing ones.
		DaoAddedAlbum.insertAlbum(context, cid, folderPath, folderName, photoNum, null, null, 1,
				DaoAddedAlbum.getRecordCount(context, cid), albumType, String.valueOf(System.currentTimeMillis()));
	}

	/** 隠しファイルを除いたフォルダ以下のファイル */
	private static void listFiles(File folder, Collection<String> paths) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Names starting with "." are skipped, and hidden folders are not descended into.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				listFiles(file, paths);
			} else {
				paths.add(file.getPath());
			}
		}
	}

	/** DB未登録のファイルを登録する */
	private static boolean insertNewImages(Context context, String cid, Collection<String> paths) {
		HashSet<String> dbPaths = new HashSet<String>();
		for (DbImageFile image : DaoImageFile.getAllImage(context, cid)) {
			dbPaths.add(image.filePath);
		}
		List<DbImageFile> images = new ArrayList<DbImageFile>();
		for (String path : paths) {
			// add returns false for paths already in the DB or seen earlier in this call, so each
			// path is inserted once.
			if (dbPaths.add(path)) {
				images.add(getImageInfo(context, path, getFileType(context, path)));
			}
		}
		DaoImageFile.insertImages(context, images);
		return images.size() > 0;
	}

	/**
	 * 端末の写真・動画(メディアストアとアルバムフォルダ)をDBに登録し、未登録のフォルダを公開アルバムとして追加する
	 *
	 * @return 画像かアルバムが追加された場合true
	 */
	public static boolean searchAlbumImageInsertToDb(Context context) {
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		LinkedHashSet<String> found = new LinkedHashSet<String>();
		// Images, then videos, then files under the album folder; the LinkedHashSet drops
		// duplicates and keeps first-seen order.
		queryContentsPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
		queryContentsPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, found);
		listFiles(new File(Const.ALBUM_FOLDER_PATH), found);

		List<String> paths = new ArrayList<String>();
		for (String path : found) {
			// Locked files, app-internal folders and paths that no longer exist as files are left
			// out.
			if (!isSecurityFile(path) && !path.startsWith(Const.TRASH_FOLDER_PATH)
					&& !path.startsWith(Const.WEBCACHE_FOLDER_PATH) && !path.startsWith(Const.METADATA_FOLDER_PATH)
					&& new File(path).isFile()) {
				paths.add(path);
			}
		}
		boolean added = insertNewImages(context, cid, paths);

		HashSet<String> albums = new HashSet<String>();
		for (DbAddedAlbum album : DaoAddedAlbum.getAllAlbum(context, cid)) {
			albums.add(album.folderPath);
		}
		Map<String, Integer> newFolders = new LinkedHashMap<String, Integer>();
		for (String path : paths) {
			String folder = getPathByFile(path);
			if (!albums.contains(folder)) {
				// Counts files per folder not yet an album, including files already in the DB:
				// three files in a new folder give a count of 3.
				newFolders.put(folder, newFolders.containsKey(folder) ? newFolders.get(folder) + 1 : 1);
			}
		}
		// New albums are numbered on from the current record count, share one timestamp and are
		// created as public (type 0).
		int sortIndex = DaoAddedAlbum.getRecordCount(context, cid);
		String lastUpdate = String.valueOf(System.currentTimeMillis());
		List<DbAddedAlbum> newAlbums = new ArrayList<DbAddedAlbum>();
		for (Map.Entry<String, Integer> entry : newFolders.entrySet()) {
			newAlbums.add(new DbAddedAlbum(0, cid, entry.getKey(), getPathNameByFolder(entry.getKey()),
					entry.getValue(), null, null, 1, sortIndex++, 0, lastUpdate));
		}
		DaoAddedAlbum.insertAlbums(context, newAlbums);
		return added || newAlbums.size() > 0;
	}

	/** 未分類(ロック)アルバムのフォルダを作成し、DBに登録する */
	public static void creatNonameFolder(Context context) {
		String path = CommonUtils.getNoNameFolderPath(context);
		createFolder(path);
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		// Safe to call repeatedly in the sense that the DB row is only inserted when the folder is
		// not yet an album; it is created as locked (type 1).
		if (DaoAddedAlbum.getAlbum(context, cid, path) == null) {
			insertAlbum(context, cid, path, context.getString(R.string.uncategorizedlockedalbum_title), 0, 1);
		}
	}

	/** ゴミ箱フォルダの画像をDBに登録する */
	public static void searchTrashImage(Context context) {
		List<String> paths = new ArrayList<String>();
		listFiles(new File(Const.TRASH_FOLDER_PATH), paths);
		// With an empty trash no album is created.
		if (paths.isEmpty()) {
			return;
		}
		String cid = SharedPreferencesHelper.getSdCardCID(context);
		insertNewImages(context, cid, paths);
		// The trash album (type 2) is created once, with the file count at that moment.
		if (DaoAddedAlbum.getAlbum(context, cid, Const.TRASH_FOLDER_PATH) == null) {
			insertAlbum(context, cid, Const.TRASH_FOLDER_PATH, context.getString(R.string.recyclebinalbum_title),
					paths.size(), 2);
		}
	}

	/**
	 * フォルダ以下のDB未登録のロック画像を探す。
	 * 登録済みアルバムのフォルダにある画像(isAddAlbumなら全て)はその場でDBに登録し(AppDataのサルベージ対象に記録)、
	 * それ以外は移動が必要な画像としてフォルダ毎に返す。
	 */
	public static HashMap<String, HashSet<AlbumFolderData>> scanSecurityImage(Context context, AppData appData,
			String path, boolean isAddAlbum) {
		HashMap<String, HashSet<AlbumFolderData>> map = new HashMap<String, HashSet<AlbumFolderData>>();
		scanSecurityImage(context, appData, new File(path), isAddAlbum, map, SharedPreferencesHelper.getSdCardCID(context));
		return map;
	}

	private static boolean scanSecurityImage(Context context, AppData appData, File folder, boolean isAddAlbum,
			HashMap<String, HashSet<AlbumFolderData>> map, String cid) {
		File[] files = folder.listFiles();
		// The trash folder and everything under it are excluded; a path that cannot be listed
		// yields false.
		if (files == null || folder.getPath().startsWith(Const.TRASH_FOLDER_PATH)) {
			return false;
		}
		boolean added = false;
		String folderPath = folder.getPath();
		for (File file : files) {
			String path = file.getPath();
			if (file.isDirectory()) {
				// Subfolders are scanned first and their result is ORed into this folder's.
				added |= scanSecurityImage(context, appData, file, isAddAlbum, map, cid);
				continue;
			}
			// Only locked-suffix files not yet in the DB are considered.
			if (!isSecurityFile(path) || DaoImageFile.getImage(context, path, cid) != null) {
				continue;
			}
			boolean hasAlbum = DaoAddedAlbum.getAlbum(context, cid, folderPath) != null;
			// With isAddAlbum the folder is registered as a locked album (type 1) with a count of
			// 0 before its file is inserted.
			if (!hasAlbum && isAddAlbum) {
				insertAlbum(context, cid, folderPath, getPathNameByFolder(folderPath), 0, 1);
				hasAlbum = true;
			}
			if (hasAlbum) {
				DaoImageFile.insertImage(context, getImageInfo(context, path, getFileType(context, path)));
				// Each inserted file's folder and path are passed to appData when one is given.
				if (appData != null) {
					appData.setSalvageFolderPath(folderPath);
					appData.setSalvageImagePath(path);
				}
				added = true;
			} else {
				// Files in folders that are not albums are grouped by folder in the result map
				// instead of being inserted.
				if (!map.containsKey(folderPath)) {
					map.put(folderPath, new HashSet<AlbumFolderData>());
				}
				map.get(folderPath).add(new AlbumFolderData(null, path));
			}
		}
		return added;
	}

	/**
	 * フォルダ以下のロック画像をDBに登録する
	 *
	 * @return 画像かアルバムが追加された場合true
	 */
	public static boolean searchSecurityImage(Context context, String path, boolean isAddAlbum) {
		// Only the insertion result is kept; files outside albums are collected into a throwaway
		// map and stay unregistered when isAddAlbum is false.
		return scanSecurityImage(context, null, new File(path), isAddAlbum,
				new HashMap<String, HashSet<AlbumFolderData>>(), SharedPreferencesHelper.getSdCardCID(context));
	}
}
