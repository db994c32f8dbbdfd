/*
 * Reads a whole file into memory as bytes or decoded text, and writes bytes, text or a stream's
 * contents to a file. getString decodes the result of getBytes. The write overloads narrow down to
 * write(InputStream, File): text is encoded to bytes, bytes are wrapped in a ByteArrayInputStream,
 * and that stream is copied into a FileOutputStream. Any IOException along the way is rethrown as
 * R2IOException.
 */
package calvizo.core.util;

import android.annotation.TargetApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;

/**
 * ファイルユーティリティクラス。
 * 
 */
@TargetApi(4)
public class FileUtil {

    /**
     * コンストラクタ。
     */
    protected FileUtil() {
    }

    /**
     * ファイルの内容を読み込み、バイト配列を返します。
     * 
     * @param file
     *            ファイル
     * @return ファイルの内容のバイト配列
     */
    public static byte[] getBytes(File file) throws R2SystemException {
        // This empty array is only a placeholder: any IOException makes the method throw, so the
        // returned array always comes from the copy, and an empty file yields a zero-length array.
        byte[] work = new byte[0];
        FileInputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            try {
                is = new FileInputStream(file);
                // The capacity is only a starting size and the buffer grows, so files larger than
                // IO_BUFFER_SIZE are still read whole.
                baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
                IOUtil.copy(is, baos);
                baos.flush();
                work = baos.toByteArray();
            } finally {
                // Closing in finally releases the file handle even when the copy fails partway.
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(baos);
            }
        } catch (IOException e) {
            throw new R2IOException(e);
        }
        return work;
    }

    /**
     * ファイルの内容を読み込み、文字列を返します。
     * 
     * @param file
     *            ファイル
     * @param charset
     *            文字セット
     * @return ファイルの内容の文字列
     */
    public static String getString(File file, String charset)
            throws R2SystemException {
        String work;
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it is wrapped the same way as read errors.
            work = new String(getBytes(file), charset);
        } catch (IOException e) {
            throw new R2IOException(e);
        }
        return work;
    }

    /**
     * ファイルに対して入力ストリームの内容を書き込みます。ファイルがnullの場合、NullPointerExceptionが発生します。
     * 
     * @param is
     *            入力ストリーム
     * @param file
     *            ファイル
     */
    public static void write(InputStream is, File file)
            throws R2SystemException {
        FileOutputStream fos = null;
        try {
            try {
                // This creates the file or truncates an existing one, so old content is replaced,
                // not appended.
                fos = new FileOutputStream(file);
                IOUtil.copy(is, fos);
                fos.flush();
            } finally {
                // Only the output stream is closed here; the caller's input stream stays open.
                IOUtil.closeQuietly(fos);
            }
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

    /**
     * ファイルに対して指定のバイト配列を書き込みます。ファイルがnullの場合、NullPointerExceptionが発生します。
     * 
     * @param data
     *            データ
     * @param file
     *            ファイル
     */
    public static void write(byte[] data, File file) throws R2SystemException {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            write(bais, file);
        } finally {
            IOUtil.closeQuietly(bais);
        }
    }

    /**
     * ファイルに対して指定の文字列を書き込みます。ファイルがnullの場合、NullPointerExceptionが発生します。
     * 
     * @param data
     *            データ
     * @param charset
     *            文字セット
     * @param file
     *            ファイル
     */
    public static void write(String data, String charset, File file)
            throws R2SystemException {
        try {
            // Null data throws NullPointerException here, before any file is opened.
            byte[] work = data.getBytes(charset);
            write(work, file);
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }
}
