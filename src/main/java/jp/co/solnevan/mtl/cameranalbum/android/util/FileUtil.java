/*
 * Extends the core file utilities with app-side helpers built on File.listFiles: external storage
 * checks, recursive delete and recursive listing. It also reads UTF-8 text from files and assets
 * and extracts zips into a folder. Failures mostly come back as false or null, except in unzip,
 * which throws.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.IOUtil;

/**
 * ファイルユーティリティ
 */
public class FileUtil extends calvizo.core.util.FileUtil {

	protected FileUtil() {
	}

	/**
	 * 外部ストレージ上のアプリ用フォルダのパス（末尾"/"付き）
	 * @param context コンテキスト
	 * @return パス
	 */
	public static String getSDCardAppPath(Context context) {
		return Const.APP_FOLDER_PATH + "/";
	}

	/**
	 * 外部ストレージがマウントされているか
	 * @return マウント済みならtrue
	 */
	public static boolean isMountedSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部ストレージに指定サイズ以上の空きがあるか
	 * @param size サイズ(Byte)
	 * @return 空きがあればtrue
	 */
	public static boolean existsSDCardFreeSize(long size) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, compared strictly: 1000 blocks of 4096
		// bytes is 4,096,000, so a size of exactly 4,096,000 gives false.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() > size;
	}

	/**
	 * ファイルが存在するか
	 * @param path パス
	 * @return 存在すればtrue
	 */
	public static boolean exsistsFile(String path) {
		return new File(path).exists();
	}

	/**
	 * フォルダを作成する
	 * @param path パス
	 * @return フォルダがあればtrue
	 */
	public static boolean mkdir(String path) {
		File dir = new File(path);
		// True if the directory already exists or was created; a plain file at the path gives
		// false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * ファイル・フォルダ（配下ごと）を削除する
	 * @param path パス
	 * @return 削除後に存在しなければtrue
	 */
	public static boolean deleteFile(String path) {
		delete(new File(path));
		// Success is judged by the path being gone afterwards, so a partly failed recursive delete
		// reports false.
		return !new File(path).exists();
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion.
		// Children are deleted first because a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 配下のフォルダパスを全て取得する（自分は含まない）
	 * @param path フォルダパス
	 * @return フォルダパスのリスト
	 */
	public static ArrayList<String> getFolderList(String path) {
		ArrayList<String> list = new ArrayList<String>();
		collect(new File(path), list, true);
		return list;
	}

	/**
	 * 配下のファイルパスを全て取得する
	 * @param path フォルダパス
	 * @return ファイルパスのリスト
	 */
	public static ArrayList<String> getPathList(String path) {
		ArrayList<String> list = new ArrayList<String>();
		collect(new File(path), list, false);
		return list;
	}

	/**
	 * Walks depth-first in listFiles order. In folder mode it records every subfolder; otherwise
	 * it records files but still descends into folders. For example, root/a/x and root/y give
	 * [root/a] in folder mode and [root/a/x, root/y] in file mode.
	 */
	private static void collect(File dir, ArrayList<String> list, boolean folder) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (folder) {
					list.add(child.getPath());
				}
				collect(child, list, folder);
			} else if (!folder) {
				list.add(child.getPath());
			}
		}
	}

	/**
	 * ファイルの内容を文字列(UTF-8)で取得する
	 * @param path パス
	 * @return 内容（読めない場合はnull）
	 */
	public static String getStringFromFile(String path) {
		try {
			// getString is the inherited core reader; its R2SystemException becomes null.
			return getString(new File(path), "UTF-8");
		} catch (R2SystemException e) {
			return null;
		}
	}

	/**
	 * assetsのファイルの内容を文字列(UTF-8)で取得する
	 * @param context コンテキスト
	 * @param path assets内のパス
	 * @return 内容（無い場合はnull）
	 */
	public static String getStringFromAssetsFile(Context context, String path) {
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			// A missing asset surfaces as an IOException from open and yields null.
			return IOUtil.getString(is, "UTF-8");
		} catch (IOException e) {
			return null;
		} catch (R2SystemException e) {
			return null;
		} finally {
			IOUtil.closeQuietly(is);
		}
	}

	/**
	 * zipファイルをフォルダに展開する
	 * @param zipPath zipファイルのパス
	 * @param dirPath 展開先フォルダのパス
	 * @throws ZipException zipファイルでない場合（ダウンロード失敗など）
	 * @throws IOException
	 */
	public static void unzip(String zipPath, String dirPath) throws ZipException, IOException {
		// The constructor throws ZipException when the file is not a valid zip, before anything is
		// written.
		ZipFile zip = new ZipFile(zipPath);
		try {
			byte[] buf = new byte[IOUtil.IO_BUFFER_SIZE];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dirPath, entry.getName());
				String base = new File(dirPath).getCanonicalPath();
				String target = file.getCanonicalPath();
				// Rejects entries whose canonical path leaves the target folder: with dirPath
				// /sd/skin, the entry ../x resolves to /sd/x and throws. The added separator stops
				// /sd/skin2/... from passing as a prefix match.
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new ZipException("invalid entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because a file entry may come without its folder
				// entry, or before it.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				} finally {
					IOUtil.closeQuietly(fos);
					IOUtil.closeQuietly(in);
				}
			}
		} finally {
			zip.close();
		}
	}
}
