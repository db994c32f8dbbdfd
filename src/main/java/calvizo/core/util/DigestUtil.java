/*
 * Hashes the UTF-8 bytes of a string with a named MessageDigest algorithm and returns the digest
 * as lowercase hex, two characters per byte.
 */
package calvizo.core.util;

import android.annotation.TargetApi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import calvizo.core.exception.R2SystemException;

@TargetApi(4)
public class DigestUtil {

    protected DigestUtil() {

    }

    public static String digest(String target, String algorithm) throws R2SystemException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An algorithm name the platform does not provide becomes an R2SystemException.
            throw new R2SystemException("Invalid algorithm: " + algorithm, e);
        }
        try {
            md.update(target.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new R2SystemException("Invalid chaset.", e);
        }

        byte[] digestion = md.digest();
        StringBuilder buf = new StringBuilder();
        for (byte element : digestion) {
            // 0xff & element turns the signed byte into the range 0..255; for example, -1 becomes
            // 255, giving "ff", and 10 becomes "a", padded below to "0a".
            String tmp = Integer.toHexString(0xff & element);
            if (tmp.length() == 1) {
                buf.append('0').append(tmp);
            } else {
                buf.append(tmp);
            }
        }

        return buf.toString();
    }

}
