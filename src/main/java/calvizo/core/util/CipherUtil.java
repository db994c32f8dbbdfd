/*
 * Encrypts and decrypts bytes and text with Ciphers built by a CipherContext, reusing initialized
 * Ciphers through pools kept per context. init loads a Base64 AES key from private
 * SharedPreferences, or generates and stores a 128-bit one, and makes it the default context, so
 * init must run before the one-argument text methods. Each operation polls a Cipher from the pool
 * for its context id and direction, builds a fresh one when the pool is empty, runs doFinal, and
 * offers the Cipher back only while the pool holds fewer than sMaxPoolSize. init resets that limit
 * to 0, so returned Ciphers are not kept until setMaxPoolSize raises it; create can prefill pools
 * regardless.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.exception.R2SystemException;

@TargetApi(4)
public class CipherUtil {

    /**
     * Supplies Ciphers initialized for a given mode, plus an id that selects the pools they are
     * shared through; contexts with equal ids share pools.
     */
    public static interface CipherContext {
        public Cipher getCipher(int opmode) throws R2SystemException;
        public String getId();
    }

    public static class CipherContextImpl implements CipherContext {

        private final String algorithm;
        private final byte[] key;
        private String id;

        /**
         * The id is the Base64 of the UTF-8 bytes of the class name, the algorithm and the Base64
         * key joined together, so two contexts of this class with the same algorithm and key get
         * the same id and share pools.
         */
        public CipherContextImpl(String algorithm, byte[] key) throws R2SystemException {
            this.algorithm = algorithm;
            this.key = key;

            try {
                String src = getClass().getName() + algorithm + Base64Util.encode(key);
                id = Base64Util.encode(src.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new R2SystemException(e);
            }
        }

        /**
         * Builds and initializes a new Cipher on each call; any failure, such as an unknown
         * algorithm or a key of the wrong length, is wrapped in R2SystemException.
         */
        public Cipher getCipher(int opmode) throws R2SystemException {
            SecretKeySpec sksSpec = new SecretKeySpec(key, algorithm);
            try {
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(opmode, sksSpec);
                return cipher;
            } catch (Exception e) {
                throw new R2SystemException(e);
            }
        }

        public String getId() {
            return id;
        }

    }
    private static final String R2CIPHER_PREFS = "R2CipherPrefs";
    private static final String R2CIPHER_PREFS_KEY = "key";
    /**
     * Pools are keyed by context id, with one map for encrypting Ciphers and one for decrypting,
     * since a Cipher stays fixed to the mode it was initialized with.
     */
    protected static final ConcurrentMap<String, Queue<Cipher>> encryptoQueueMap =
            new ConcurrentHashMap<String, Queue<Cipher>>();
    protected static final ConcurrentMap<String, Queue<Cipher>> decryptoQueueMap =
            new ConcurrentHashMap<String, Queue<Cipher>>();
    private static CipherContext sDefaultCipherContext;
    /**
     * Returned Ciphers are kept only while their queue is smaller than this; at 0 none are kept.
     */
    private static int sMaxPoolSize;

    public static void init(Context context) throws R2SystemException {
        final SharedPreferences prefs = context.getSharedPreferences(R2CIPHER_PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(R2CIPHER_PREFS_KEY, null);
        byte[] raw;
        // On the first run there is no stored key, so a new AES key is made and saved before use;
        // later runs decode the saved key, which keeps earlier ciphertext decryptable.
        if (key == null) {
            Key k = CipherUtil.generateKey(128);
            raw = k.getEncoded();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(R2CIPHER_PREFS_KEY, Base64Util.encode(raw));
            editor.commit();

        } else {
            raw = Base64Util.decode(key);
        }

        sDefaultCipherContext = new CipherContextImpl("AES", raw);

        sMaxPoolSize = 0;
    }

    public static Key generateKey(int keysize) throws R2SystemException {
        SecretKey sk;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = new SecureRandom();
            kgen.init(keysize, sr);
            sk = kgen.generateKey();
        } catch (Exception e) {
            throw new R2SystemException(e);
        }
        return sk;
    }

    /**
     * Tops up each queue for ctx to queueSize Ciphers: queueSize 4 with one already pooled adds 3,
     * and a queue at or above queueSize gets none. sMaxPoolSize plays no part here.
     */
    public static void create(CipherContext ctx, int queueSize) throws R2SystemException {
        Queue<Cipher> encryptoQueue = getEncryptoCipherQueue(ctx);
        Queue<Cipher> decryptoQueue = getDecryptoCipherQueue(ctx);

        // Fill each queue up to queueSize
        int i;
        int encryptoCount = queueSize - encryptoQueue.size();
        for (i = 0; i < encryptoCount; i++) {
            encryptoQueue.add(ctx.getCipher(Cipher.ENCRYPT_MODE));
        }
        int decryptoCount = queueSize - decryptoQueue.size();
        for (i = 0; i < decryptoCount; i++) {
            decryptoQueue.add(ctx.getCipher(Cipher.DECRYPT_MODE));
        }
    }

    public static byte[] encrypto(CipherContext ctx, byte[] in) throws R2SystemException {
        Cipher cipher = getEncryptoCipher(ctx);
        byte[] result;
        try {
            // A Cipher whose doFinal throws is dropped rather than returned to the pool.
            result = cipher.doFinal(in);
        } catch (Exception e) {
            throw new R2SystemException(e);
        }
        putEncryptoCipher(ctx, cipher);
        return result;
    }

    public static String encryptoText(String in) throws R2SystemException {
        return encryptoText(getDefaultCipherContext(), in, "UTF-8");
    }

    /**
     * Encodes in with charset, encrypts it and Base64-encodes the result; any exception, including
     * an R2SystemException from encrypto, is wrapped in a new R2SystemException.
     */
    public static String encryptoText(CipherContext ctx, String in, String charset) throws R2SystemException {
        String result;
        try {
            result = Base64Util.encode(CipherUtil.encrypto(ctx, in.getBytes(charset)));
        } catch (Exception e) {
            throw new R2SystemException(e);
        }
        return result;
    }

    public static byte[] decrypto(CipherContext ctx, byte[] in) throws R2SystemException {
        Cipher cipher = getDecryptoCipher(ctx);
        byte[] result;
        try {
            result = cipher.doFinal(in);
        } catch (Exception e) {
            throw new R2SystemException(e);
        }
        putDecryptoCipher(ctx, cipher);
        return result;
    }

    public static String decryptoText(String in) throws R2SystemException {
        return decryptoText(getDefaultCipherContext(), in, "UTF-8");
    }

    /**
     * Reverses encryptoText: Base64-decodes, decrypts and builds the string with charset; only an
     * encoding error is wrapped here, and failures from decrypto pass through as they are.
     */
    public static String decryptoText(CipherContext ctx, String in, String charset) throws R2SystemException {
        String result;
        try {
            result = new String(CipherUtil.decrypto(ctx, Base64Util.decode(in)), charset);
        } catch (UnsupportedEncodingException e) {
            throw new R2SystemException(e);
        }
        return result;
    }

    public static CipherContext getDefaultCipherContext() {
        return sDefaultCipherContext;
    }

    public static void setDefaultCipherContext(CipherContext ctx) {
        sDefaultCipherContext = ctx;
    }

    public static void setMaxPoolSize(int maxPoolSize) {
        sMaxPoolSize = maxPoolSize;
    }

    private static Cipher getEncryptoCipher(CipherContext ctx) throws R2SystemException {
        Queue<Cipher> queue = getEncryptoCipherQueue(ctx);
        // poll does not block and returns null on an empty queue, which falls through to building
        // a new Cipher.
        Cipher cipher = queue.poll();
        if (cipher == null) {
            cipher = ctx.getCipher(Cipher.ENCRYPT_MODE);
        }
        return cipher;
    }

    private static void putEncryptoCipher(CipherContext ctx, Cipher cipher) {
        Queue<Cipher> queue = getEncryptoCipherQueue(ctx);
        if (queue.size() < sMaxPoolSize) {
            queue.offer(cipher);
        }
    }

    private static Queue<Cipher> getEncryptoCipherQueue(CipherContext ctx) {
        Queue<Cipher> queue = encryptoQueueMap.get(ctx.getId());
        // Creates the queue on first use; putIfAbsent keeps the first queue stored for the id, so
        // racing callers share one queue.
        if (queue == null) {
            queue = putIfAbsent(encryptoQueueMap, ctx.getId(), new ConcurrentLinkedQueue<Cipher>());
        }
        return queue;
    }

    private static Cipher getDecryptoCipher(CipherContext ctx) throws R2SystemException {
        Queue<Cipher> queue = getDecryptoCipherQueue(ctx);
        Cipher cipher = queue.poll();
        if (cipher == null) {
            cipher = ctx.getCipher(Cipher.DECRYPT_MODE);
        }
        return cipher;
    }

    private static void putDecryptoCipher(CipherContext ctx, Cipher cipher) {
        Queue<Cipher> queue = getDecryptoCipherQueue(ctx);
        if (queue.size() < sMaxPoolSize) {
            queue.offer(cipher);
        }
    }

    private static Queue<Cipher> getDecryptoCipherQueue(CipherContext ctx) {
        Queue<Cipher> queue = decryptoQueueMap.get(ctx.getId());
        if (queue == null) {
            queue = putIfAbsent(decryptoQueueMap, ctx.getId(), new ConcurrentLinkedQueue<Cipher>());
        }
        return queue;
    }

    /**
     * Returns the value now in the map: the existing one when another thread stored first,
     * otherwise value.
     */
    private static <K, V> V putIfAbsent(ConcurrentMap<K, V> map, K key, V value) {
        V v = map.putIfAbsent(key, value);
        if (v == null) {
            v = value;
        }
        return v;
    }

}
