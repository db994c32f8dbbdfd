/*
 * Builds and caches OpenGL ES 2.0 resources: a full-screen quad vertex buffer, texture-coordinate
 * buffers for rotations and flips, textures uploaded from bitmaps, and linked shader programs. The
 * vertex buffer and the coordinate map live in static fields, are created lazily once and are
 * shared by all callers; every coordinate getter first calls loadFloatBuffer so the map exists
 * before lookup. Texture, program and location methods issue GL calls, so they need a thread with
 * a current GL context. The remaining helpers read a raw resource into a string, turn the GL error
 * flag into an exception, and post toasts to the main looper.
 */
package jp.co.solnevan.mtl.cameran.common.android.view.opengl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.solnevan.mtl.cameran.common.android.exception.CameranFatalException;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.core.util.BitmapUtil;

public class GLES20Util {

    // packed buffer
    private static final float[] vertex = {
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f, };

    /**
     * Keys of mCoordinates; getCoordBufferFromMap takes them directly, while
     * getCoordRotationBuffer remaps some of them before lookup.
     */
    public static final int IMAGE_NO_ROTATION = 1;
    public static final int IMAGE_ROTATE_LEFT = 2;
    public static final int IMAGE_ROTATE_RIGHT = 3;
    public static final int IMAGE_FLIP_VERTICAL = 4;
    public static final int IMAGE_FLIP_HORIZONAL = 5;
    public static final int IMAGE_ROTATE_RIGHT_FLIP_VERTICAL = 6;
    public static final int IMAGE_ROTATE_180 = 7;

    /**
     * Each coordinate array holds four (s, t) pairs matched by index to the four corners in
     * vertex, so reordering the pairs rotates or flips the image on the quad.
     */
    private static final float[] noRotationCoords = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f, };

    private static final float[] rotateLeftCoords = {
        1.0f, 0.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        0.0f, 1.0f, };

    private static final float[] rotateRightCoords = {
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        1.0f, 0.0f, };

    private static final float[] rotate180Coords = {
        1.0f, 1.0f,
        0.0f, 1.0f,
        1.0f, 0.0f,
        0.0f, 0.0f, };

    private static final float[] verticalFlipCoords = {
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f, };

    private static final float[] horizontalFlipCoords = {
        1.0f, 0.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        0.0f, 1.0f, };

    private static final float[] rotateRightVerticalFlipCoords = {
        0.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 0.0f,
        1.0f, 1.0f, };

    /**
     * Values for the kind argument of getGlLocation; any other value yields -1.
     */
    public static final int LOCATION_TYPE_ATTIBUTE = 1;
    public static final int LOCATION_TYPE_UNIFORM = 2;

    private final static String TAG = GLES20Util.class.getSimpleName();

    /** FloatBufferに設定された頂点情報 */
    private static FloatBuffer mVertexBuffer = null;

    /** FloatBufferに設定されたテクスチャ座標（キーは回転・反転の種別） */
    private static SparseArray<FloatBuffer> mCoordinates = null;

    /**
     * getVertexBuffer
     * 
     * @return buffer
     */
    public synchronized static FloatBuffer getVertexBuffer() {
        // The method is synchronized so concurrent first calls build the buffer only once; later
        // calls return the same shared instance.
        if (mVertexBuffer == null)
            mVertexBuffer = makeFloatBuffer(vertex);
        return mVertexBuffer;
    }

    /**
     * getCoordItemBuffer
     * 
     * @param renderType
     * @return FloatBuffer
     */
    public static FloatBuffer getCoordItemBuffer(int renderType) {
        // Fills mCoordinates on first use; without it the get below would hit a null map.
        loadFloatBuffer();

        FloatBuffer buff = null;

        switch (renderType) {
            // Only renderType 2 selects the horizontal flip; 1, 3 and any other value fall to the
            // unrotated coordinates.
            case 2: // 種別2は強制的に水平反転して表示する
                buff = mCoordinates.get(IMAGE_FLIP_HORIZONAL);
                break;

            case 1:
            case 3:
            default:
                buff = mCoordinates.get(IMAGE_NO_ROTATION);
        }
        return buff;
    }

    /**
     * getCoordRotationBuffer
     * 
     * @param rotationType
     * @return FloatBuffer
     */
    public static FloatBuffer getCoordRotationBuffer(int rotationType) {
        loadFloatBuffer();

        FloatBuffer buff = null;

        // Lookup keys are shifted from the argument: IMAGE_FLIP_VERTICAL (4) returns the
        // rotate-left coordinates, IMAGE_ROTATE_LEFT (2) the rotate-right ones, IMAGE_ROTATE_RIGHT
        // (3) the 180-degree ones, and every other value the unrotated ones.
        switch (rotationType) {
        case IMAGE_FLIP_VERTICAL:
            buff = getCoordBufferFromMap(IMAGE_ROTATE_LEFT);
            break;

        case IMAGE_ROTATE_LEFT:
            buff = getCoordBufferFromMap(IMAGE_ROTATE_RIGHT);
            break;

        case IMAGE_ROTATE_RIGHT:
            buff = getCoordBufferFromMap(IMAGE_ROTATE_180);
            break;
        default:
            buff = getCoordBufferFromMap(IMAGE_NO_ROTATION);
            break;
        }

        return buff;
    }

    /**
     * 
     * @param mapkey
     * @return FloatBuffer
     */
    public static FloatBuffer getCoordBufferFromMap(int mapkey) {
        loadFloatBuffer();
        // SparseArray.get returns null for a key that was never put, so only values 1 to 7 give a
        // buffer.
        return mCoordinates.get(mapkey);
    }

    /**
     * Checks to see if the operation has generated an error.
     * 
     * @param op The name of the operation.
     * @throws GLException If the operation has set the error flag.
     */
    public static void checkGlError(String op) throws GLException {
        // glGetError reports one pending flag per call, so a single check sees only one error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {

            String errorMessage = null;
            // Codes not listed leave errorMessage null; the log then shows null, but the exception
            // is thrown regardless.
            switch (error) {
            case GLES20.GL_OUT_OF_MEMORY:
                errorMessage = "GL_OUT_OF_MEMORY";
                break;

            case GLES20.GL_INVALID_ENUM:
                errorMessage = "GL_INVALID_ENUM";
                break;

            case GLES20.GL_INVALID_OPERATION:
                errorMessage = "GL_INVALID_OPERATION";
                break;

            case GLES20.GL_INVALID_VALUE:
                errorMessage = "GL_INVALID_VALUE";
                break;
            }
            Logger.e(TAG, "%s:errorCode:%s message:%s", op, error, errorMessage);
            throw new GLException(error, op + ": glError " + error);
        }
    }

    /**
     * 画像をRescourceから読み込みテスクチャを作る
     * 
     * @param context
     * @param resId
     * @return textureID
     */
    public static int loadTexture(final Context context, final int resId) {

        // Passing true means the decoded bitmap is recycled once it has been uploaded, since
        // nothing else holds it.
        final Bitmap bitmap = BitmapUtil.getBitmap(context.getResources(), resId);

        final int textureId = loadTexture(bitmap, true);
        return textureId;
    }

    /**
     * 画像をファイル（絶対パス）から読み込みテクスチャを作る
     * 
     * @param filePath
     * @return textureID
     */
    public static int loadTexture(final String filePath) {
        final Bitmap bitmap = BitmapUtil.getBitmap(filePath);
        final int textureId = loadTexture(bitmap, true);
        return textureId;
    }

    /**
     * 画像をRescourceから読み込み、リサイズを行いテスクチャを生成
     * 
     * @param context Context
     * @param resId リソースID
     * @param maxWH 最大幅
     * @return textureId
     * @throws CameranFatalException
     *             読み込み時にメモリ不足で失敗
     */
    public static int loadTexture(final Context context, final int resId, int maxWH) throws CameranFatalException {
        final Bitmap bitmap = BitmapUtilCameran.getBitmap(context, resId, maxWH, maxWH);
        final int textureId = loadTexture(bitmap, true);
        return textureId;
    }

    /**
     * 画像を直接テクスチャにする
     * 
     * @param bp 画像
     * @return textureID
     */
    public static int loadTexture(final Bitmap bp) {
        // Passes false because the caller owns this bitmap and may still use it after the upload.
        return loadTexture(bp, false);
    }

    /**
     * 画像をファイル（絶対パス）から読み込み、リサイズを行いテスクチャを生成
     * 
     * @param filepath
     * @param maxWH
     * @return textureID
     * @throws CameranFatalException
     */
    public static int loadTexture(final String filepath, final int maxWH) throws CameranFatalException {
        final Bitmap bp = BitmapUtilCameran.getBitmap(filepath, maxWH, maxWH);
        final int textureId = loadTexture(bp, true);
        return textureId;
    }

    /**
     * テクスチャの生成
     * 
     * @param bp
     * @param recycleBitmap 生成後にBitmapを解放するか
     * @return textureID（失敗時は-1）
     */
    public static int loadTexture(Bitmap bp, boolean recycleBitmap) {
        // glGenTextures writes the new texture name into texture[0], which becomes the return
        // value.
        int[] texture = new int[1];

        try {
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            // Linear filtering with clamp-to-edge wrapping and no mipmaps lets OpenGL ES 2.0
            // sample textures whose sides are not powers of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // Uploads the bitmap as mip level 0 of the texture bound above, with a border of 0.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bp, 0);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            // Any exception during generation or upload turns into a return value of -1, which
            // callers must test for.
            return -1;
        } finally {
            // The finally block runs on both the success path and the -1 path, so a bitmap marked
            // for recycling is released either way; a failed recycle is swallowed.
            if (recycleBitmap) {
                try {
                    bp.recycle();
                } catch (Exception e) {
                    // （補足）致命的なエラーでないので、落とさない
                }
            }
        }
        return texture[0];
    }

    /**
     * OpenGL Shader Program Creation
     * 
     * @param vertex_shader_code
     * @param fragment_shader_code
     * @return program
     */
    public final static int createProgram(String vertex_shader_code, String fragment_shader_code) {
        int program;
        int vertex_shader = createShader(vertex_shader_code, GLES20.GL_VERTEX_SHADER);
        int fragment_shader = createShader(fragment_shader_code, GLES20.GL_FRAGMENT_SHADER);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex_shader);
        GLES20.glAttachShader(program, fragment_shader);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link is only logged; the program name is still returned to the caller.
        if (linkStatus[0] <= 0) {
            Logger.e(TAG, "Load Program Linking Failed");
        }

        // shader release
        GLES20.glDeleteShader(vertex_shader);
        GLES20.glDeleteShader(fragment_shader);

        return program;
    }

    /**
     * Location Setting
     * 
     * @param program
     * @param kind
     * @param name
     * @return location（未定義の場合は-1）
     */
    public final static int getGlLocation(int program, int kind, String name) {
        int location;
        switch (kind) {
        case LOCATION_TYPE_ATTIBUTE:
            location = GLES20.glGetAttribLocation(program, name);
            break;
        case LOCATION_TYPE_UNIFORM:
            location = GLES20.glGetUniformLocation(program, name);
            break;
        default:
            location = -1;
        }

        // -1 covers both an unknown kind and a name the program does not expose, so the log line
        // appears for both.
        if (location == -1) {
            Logger.e(TAG, "undefindLocation %s", name);
        }
        return location;
    }

    public static String loadRawResource(Context context, int resouce) throws Exception {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = context.getResources().openRawResource(resouce);
            baos = new ByteArrayOutputStream();
            // Copies the stream in 1024-byte chunks until read returns -1; toString decodes the
            // bytes with the platform default charset.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            return baos.toString();
        } finally {
            // Runs after the return value has been built, closing both streams on success and on
            // an exception from opening or reading.
            IOUtil.closeQuietly(baos);
            IOUtil.closeQuietly(is);
        }
    }

    /**
     * UIスレッド以外からトーストを表示するためのユーティリティメソッド(UIスレッド以外でToastUtil.showToastを呼び出すと例外発生)
     * 
     * @param context コンテキスト
     * @param text 表示テキスト
     */
    public static void showToast(final Context context, final String text) {
        // The handler is bound to the main looper, so the toast runs on the UI thread while this
        // method returns at once.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, text);
            }
        });
    }

    //
    // Private Method
    //

    private final static int createShader(String shader_string, int shader_type) {
        Logger.d(TAG, "shader creating... shaderType:%s", String.valueOf(shader_type));
        int shader = GLES20.glCreateShader(shader_type);

        GLES20.glShaderSource(shader, shader_string);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile failure the info log is written out and -1 is returned instead of the
        // shader name.
        if (compiled[0] == 0) {
            Logger.e(TAG, "Load Shader Failed Compilation");
            Logger.e(TAG, "error:%s", GLES20.glGetShaderInfoLog(shader));
            shader = -1;
        } else {
            Logger.d(TAG, "shader created! shaderType:%s", String.valueOf(shader_type));
        }
        return shader;
    }

    private static FloatBuffer makeFloatBuffer(float[] arr) {
        // Four bytes per float; a direct buffer in native byte order is the form GL vertex
        // pointers read from.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        // Rewinds to 0 after put so readers start at the first coordinate instead of at the end of
        // the data.
        fb.position(0);
        return fb;
    }

    private synchronized static void loadFloatBuffer() {

        // Synchronized and null-checked so all seven coordinate buffers are built exactly once and
        // then shared.
        if (mCoordinates == null) {
            mCoordinates = new SparseArray<FloatBuffer>();
            mCoordinates.put(IMAGE_NO_ROTATION, makeFloatBuffer(noRotationCoords));
            mCoordinates.put(IMAGE_ROTATE_LEFT, makeFloatBuffer(rotateLeftCoords));
            mCoordinates.put(IMAGE_ROTATE_RIGHT, makeFloatBuffer(rotateRightCoords));
            mCoordinates.put(IMAGE_FLIP_VERTICAL, makeFloatBuffer(verticalFlipCoords));
            mCoordinates.put(IMAGE_FLIP_HORIZONAL, makeFloatBuffer(horizontalFlipCoords));
            mCoordinates.put(IMAGE_ROTATE_RIGHT_FLIP_VERTICAL, makeFloatBuffer(rotateRightVerticalFlipCoords));
            mCoordinates.put(IMAGE_ROTATE_180, makeFloatBuffer(rotate180Coords));
        }
    }
}
