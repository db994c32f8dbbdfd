/*
 * Keeps idMax token strings in one file on external storage, one encrypted line per ID, where line
 * i holds the token for ID i. Every get and save reads the whole file. A save changes one slot and
 * rewrites every line, so both public methods are synchronized to keep that read-modify-write
 * atomic on one instance. IDs outside 0 to idMax−1 are rejected with R2SystemException, and I/O
 * errors are rethrown as R2IOException.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import jp.co.solnevan.mtl.cameran.common.android.util.CipherUtil;

import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.IOUtil;

/**
 * 外部ストレージ上のトークンファイル管理クラス.
 * ファイル（外部ストレージ/dirName/fileName）の id 行目に、id 番のトークンを暗号化して保存する。
 *
 */
public class TokenFileManager {

	/** トークンファイル */
	private final File mFile;

	/** IDのMAX数 */
	private final int mIdMax;

	/**
	 * コンストラクタ.
	 *
	 * @param dirName 外部ストレージ直下のディレクトリ名
	 * @param fileName ファイル名
	 * @param idMax IDのMAX数
	 */
	public TokenFileManager(String dirName, String fileName, int idMax) {
		// The path is fixed at construction; the directory is only created on the first write.
		mFile = new File(new File(Environment.getExternalStorageDirectory(), dirName), fileName);
		mIdMax = idMax;
	}

	/**
	 * トークン取得.
	 *
	 * @param id ID
	 * @return トークン（未保存なら空文字）
	 * @throws R2SystemException
	 */
	public synchronized String getToken(int id) throws R2SystemException {
		// read always returns a full array, so an ID with no stored line gives the empty string.
		return read()[checkId(id)];
	}

	/**
	 * トークン保存.
	 *
	 * @param id ID
	 * @param token トークン
	 * @throws R2SystemException
	 */
	public synchronized void saveToken(int id, String token) throws R2SystemException {
		String[] tokens = read();
		// null is stored as an empty string, so every slot stays non-null when it is encrypted on
		// write.
		tokens[checkId(id)] = token == null ? "" : token;
		write(tokens);
	}

	private int checkId(int id) throws R2SystemException {
		if (id < 0 || id >= mIdMax) {
			throw new R2SystemException("Bad id[" + id + "]");
		}
		return id;
	}

	private String[] read() throws R2SystemException {
		// Every slot starts as the empty string, so a missing file or one with fewer lines than
		// idMax still yields a full array.
		String[] tokens = new String[mIdMax];
		Arrays.fill(tokens, "");
		if (!mFile.exists()) {
			return tokens;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), "UTF-8"));
			String line;
			// Lines beyond idMax are ignored, and a line that decrypts to null is read as empty.
			for (int i = 0; i < mIdMax && (line = br.readLine()) != null; i++) {
				String token = CipherUtil.decrypt(line);
				tokens[i] = token == null ? "" : token;
			}
		} catch (IOException e) {
			throw new R2IOException(e);
		} finally {
			IOUtil.closeQuietly(br);
		}
		return tokens;
	}

	private void write(String[] tokens) throws R2SystemException {
		File dir = mFile.getParentFile();
		// Throws instead of writing when the directory cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new R2IOException("Cannot make " + dir);
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8"));
			// Writes all idMax slots, empty ones included, so line positions keep matching IDs.
			for (String token : tokens) {
				bw.write(CipherUtil.encrypt(token));
				bw.newLine();
			}
			bw.flush();
		} catch (IOException e) {
			throw new R2IOException(e);
		} finally {
			IOUtil.closeQuietly(bw);
		}
	}
}
