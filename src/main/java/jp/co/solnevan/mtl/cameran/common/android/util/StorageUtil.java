/*
 * Static helpers for files under the external storage root: building paths there, appending bytes
 * or text, reading bytes or text back, and deleting files or whole directory trees. Paths given to
 * createAppFilepath and rmdir(String) are resolved through getBaseDir, while the other methods
 * take a full path. Writers flush and then sync the file descriptor so the data is on storage
 * before they return. The read and write methods rethrow I/O failures as R2SystemException, mostly
 * after logging.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.IOUtil;

/**
 * ストレージ関連ユーティリティ
 */
public class StorageUtil {

	/**
	 * Protected so the class is not instantiated directly but can still be subclassed; all members
	 * are static.
	 */
	protected StorageUtil() {
	}

	/** 改行コード */
	public static final String BR = System.getProperty("line.separator");

	/**
	 * ベースディレクトリ配下のファイルPathを生成する
	 *
	 * @param dir ベースディレクトリ
	 * @param filename ファイル名
	 * @return ファイルパス
	 */
	public static String createAppFilepath(String dir, String filename) {
		// For example, dir "app/img" and filename "a.jpg" give the external storage path followed
		// by "/app/img/a.jpg"; no directories are created.
		return getBaseDir(dir) + "/" + filename;
	}

	/**
	 * バイナリデータを書き込む(追記)
	 *
	 * @param filepath ファイルパス
	 * @param binary binary
	 * @throws R2SystemException
	 */
	public static void saveBinaryFile(String filepath, byte[] binary) throws R2SystemException {

		File file = new File(filepath);
		// Creating an empty file through saveTextFile with append false also makes any missing
		// parent directories before the append below.
		if (!file.exists()) {
			// 無ければファイルを作成
			saveTextFile(filepath, "", false);
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(filepath,
					true /* 追記=true、上書き=false */);
			bos = new BufferedOutputStream(fos);
			bos.write(binary);
			bos.flush();
			fos.getFD().sync(); //Force to write to storage

		} catch (FileNotFoundException e) {
			Logger.exception(e);
			throw new R2SystemException("FileNotFoundException");

		} catch (IOException e) {
			Logger.exception(e);
			throw new R2SystemException("IOException");

		} finally {
			IOUtil.closeQuietly(bos);
			IOUtil.closeQuietly(fos);
		}
	}

	/***
	 * バイナリデータを読み出す
	 *
	 * @param filepath ファイルパス
	 * @return 読み出したデータ
	 * @throws R2SystemException
	 */
	public static byte[] readBinaryFile(String filepath) throws R2SystemException {

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {

			fis = new FileInputStream(filepath);
			bis = new BufferedInputStream(fis);
			baos = new ByteArrayOutputStream();
			// Reads in 128-byte chunks; a 300-byte file is copied as 128, 128 and 44 bytes, and
			// the next read returns -1 to end the loop.
			final int size = 128; // バッファーサイズ
			byte[] buff = new byte[size];
			while (true) {
				final int readLength = bis.read(buff);
				if (-1 == readLength) {
					break;
				}
				baos.write(buff, 0, readLength);
			}
			baos.flush();
			return baos.toByteArray();

		} catch (FileNotFoundException e) {
			throw new R2SystemException("FileNotFoundException");

		} catch (IOException e) {
			throw new R2SystemException("IOException");

		} finally {
			IOUtil.closeQuietly(baos);
			IOUtil.closeQuietly(bis);
			IOUtil.closeQuietly(fis);
		}
	}

	/**
	 * ファイルの文字列を保存する(追記)
	 *
	 * @param filepath ファイルパス
	 * @param text ファイルにかきだす文字列
	 * @throws R2SystemException
	 */
	public static void saveTextFile(String filepath, String text) throws R2SystemException {
		saveTextFile(filepath, text, true);
	}

	/**
	 * ファイルの文字列を保存する
	 *
	 * @param filepath ファイルパス
	 * @param text ファイルにかきだす文字列
	 * @param append trueなら追記、falseなら上書き
	 * @throws R2SystemException
	 */
	public static void saveTextFile(String filepath, String text, boolean append)
			throws R2SystemException {
		File file = new File(filepath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			fos = new FileOutputStream(file, append /* 追記=true、上書き=false */);
			// Text is always encoded as UTF-8, regardless of the platform default.
			osw = new OutputStreamWriter(fos, "UTF-8");
			bw = new BufferedWriter(osw);
			bw.write(text);
			bw.flush();
			fos.getFD().sync(); //Force to write to storage

		} catch (SyncFailedException e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		} catch (IOException e) {
			Logger.exception(e);
			throw new R2SystemException(e.getMessage());
		} finally {
			IOUtil.closeQuietly(bw);
			IOUtil.closeQuietly(osw);
			IOUtil.closeQuietly(fos);
		}
	}

	/**
	 * ファイルの文字列を取得する
	 *
	 * @param filepath ファイルパス
	 * @return 文字列
	 * @throws R2SystemException
	 */
	public static String readTextFile(String filepath) throws R2SystemException {
		String data = null;
		File file = new File(filepath);
		// A missing file yields null without being opened, and so does an existing empty file,
		// since the loop below never runs.
		if (!file.exists()) {
			return null;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filepath));
			// Each pass overwrites data, so only the last line read is returned; for lines "a" and
			// "b" the result is "b".
			while (br.ready()) {
				data = br.readLine();
			}
		} catch (FileNotFoundException e) {
			Logger.exception(e);
			throw new R2SystemException("FileNotFoundException");
		} catch (IOException e) {
			Logger.exception(e);
			throw new R2SystemException("IOException");
		} finally {
			IOUtil.closeQuietly(br);
		}
		return data;
	}

	/**
	 * マルチラインのファイルの文字列を取得する
	 *
	 * @param filepath ファイルパス
	 * @return 文字列
	 * @throws R2SystemException
	 */
	public static String readTextFileMultiline(String filepath) throws R2SystemException {
		// Starts empty so an existing empty file returns "", while a missing file returns null
		// below.
		String data = "";
		File file = new File(filepath);
		if (!file.exists()) {
			return null;
		}
		BufferedReader br = null;
		boolean flgRead = false;
		try {
			br = new BufferedReader(new FileReader(filepath));
			while (br.ready()) {
				// The separator is added before every line but the first, so lines "a" and "b"
				// become "a" + BR + "b" with no trailing separator.
				if (flgRead) {
					data += BR;
				}
				data += br.readLine();
				flgRead = true;
			}
		} catch (FileNotFoundException e) {
			Logger.exception(e);
			throw new R2SystemException("FileNotFoundException");
		} catch (IOException e) {
			Logger.exception(e);
			throw new R2SystemException("IOException");
		} finally {
			IOUtil.closeQuietly(br);
		}
		return data;
	}

	/**
	 * ファイル削除
	 *
	 * @param filepath ファイルパス
	 * @return 成功時true
	 */
	public static boolean deleteFile(String filepath) {
		File file = new File(filepath);
		// Starts true so a path that does not exist counts as a successful delete.
		boolean flg = true;
		if (file.exists()) {
			flg = file.delete();
		}
		return flg;
	}

	/**
	 * ディレクトリ削除
	 *
	 * @param dir ベースディレクトリ
	 * @return 成功時true
	 */
	public static boolean rmdir(String dir) {
		// The argument is relative to external storage and is resolved the same way as in
		// createAppFilepath.
		File f = new File(getBaseDir(dir));
		// ディレクトリを配下のファイルごと削除する
		return rmdir(f);
	}

	/**
	 * ディレクトリを削除
	 *
	 * @param dir
	 *            ディレクトリ
	 * @return true なら成功
	 */
	private static boolean rmdir(File dir) {
		// ディレクトリの存在チェック
		if (!dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		// Contents are deleted before the directory itself, since a directory must be empty to be
		// removed.
		for (File file : files) {
			if (file.isDirectory()) {
				StorageUtil.rmdir(file); // 再帰呼び出し
			} else {
				file.delete();
			}
		}
		dir.delete();
		// Returns true for any directory reached here, independent of the delete results.
		return true;
	}

	/**
	 * getBaseDir 外部ストレージ上のベースディレクトリのパスを取得する<br>
	 * サブディレクトリは生成しない
	 *
	 * @param dir
	 * @return
	 */
	private static String getBaseDir(String dir) {
		StringBuffer sb = new StringBuffer();
		// Joins the external storage root and dir with a single slash; dir itself is appended
		// unchanged.
		sb.append(Environment.getExternalStorageDirectory().getPath()).append("/");
		sb.append(dir);
		return sb.toString();
	}
}
