package calvizo.core.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calvizo.core.exception.R2IOException;
import calvizo.core.exception.R2SystemException;

/**
 * <pre>
 * IO utility.
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class IOUtil {

    /**
     * I/O buffer size for copy (4[kBytes])
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;

    protected IOUtil() {
    }

    /**
     * Close without exception.
     * @param closeable Closeable object
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Copy stream from in to out.
     * @param in in
     * @param out out
     * @throws R2SystemException I/O Exception
     */
    public static void copy(InputStream in, OutputStream out) throws R2SystemException {
        // Reuses `out` if it is already buffered; otherwise wraps it in a 4 KB buffer. The wrapper
        // is flushed but never closed, so both streams stay open and the caller must close them.
        BufferedOutputStream bos;
        if (out instanceof BufferedOutputStream) {
            bos = (BufferedOutputStream) out;
        } else {
            bos = new BufferedOutputStream(out, IO_BUFFER_SIZE);
        }
        byte[] b = new byte[IO_BUFFER_SIZE];
        int rest;
        try {
            // read() returns -1 only at end of stream. A read of zero bytes writes nothing and the
            // loop goes on.
            while (-1 != (rest = in.read(b))) {
                bos.write(b, 0, rest);
            }
            // Needed because the wrapper is not closed. Without it, up to 4 KB could stay in the
            // buffer and never reach `out`.
            bos.flush();
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

    /**
     * Get bytes.
     * @param in in
     * @return bytes
     * @throws R2SystemException I/O Exception
     */
    public static byte[] getBytes(InputStream in) throws R2SystemException {
        // Starts at 4 KB and grows as needed. An empty stream gives an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(IO_BUFFER_SIZE);
        try {
            copy(in, baos);
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new R2IOException(e);
        } finally {
            closeQuietly(baos);
        }
    }

    /**
     * Read string.
     * @param in in
     * @param charset charset
     * @return String string
     * @throws R2SystemException I/O Exception
     */
    public static String getString(InputStream in, String charset) throws R2SystemException {
        try {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, which
            // is rethrown as R2IOException.
            return new String(getBytes(in), charset);
        } catch (IOException e) {
            throw new R2IOException(e);
        }
    }

}
