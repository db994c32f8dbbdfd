package jp.co.solnevan.mtl.cameran.common.android.view.opengl.listener;

import android.graphics.Bitmap;

import java.util.EventListener;

/**
 * OpenGLによる画像処理終了時のイベントを受け取るインタフェース。
 * 例）
 * ・収差補正完了
 * ・画像保存完了
 * etc...
 */
public interface ImageOnCompletionListener extends EventListener {

    /**
     * サムネイル画像処理完了時のイベント
     * @param glTextureID glTextureID
     * @param filepath SDカード上のファイルパス or URI
     * @param bitMap 処理済みBitmap
     */
    public void onCompletionThumb(int glTextureID, String filepath, Bitmap bitMap);

    /**
     * サムネイル画像処理失敗時のイベント
     * @param glTextureID glTextureID
     * @param filepath SDカード上のファイルパス or URI
     * @param errorMessage エラーメッセージ
     */
    public void onErrorThumb(int glTextureID, String filepath, String errorMessage);

    /**
     * サムネイル画像全ての処理完了時のイベント
     */
    public void onCompletionThumbAll();

    /**
     * 盛るのテスクチャ生成時のイベント
     * @param glTextureID glTextureID
     * @param filepath SDカード上のファイルパス or URI
     * @param processStep 処理ステップ
     */
    public void onProcessMainImage(int glTextureID, String filepath, int processStep);

    /**
     * 盛るのテスクチャ生成時のイベント
     * @param glTextureID glTextureID
     * @param filepath SDカード上のファイルパス or URI
     * @param processStep 処理ステップ
     */
    public void onCompletionMainImage(int glTextureID, String filepath, int processStep);

    /**
     * 盛るのテスクチャ生成失敗時のイベント
     * @param glTextureID glTextureID
     * @param filepath SDカード上のファイルパス or URI
     * @param onError エラー
     * @param type 種別
     */
    public void onErrorMainImage(int glTextureID, String filepath, int onError, String type);

    /**
     * 盛る用のフレーム読み込み完了時のイベント
     */
    public void onCompletionMainImageGaussianFadeOnce();

    /**
     * メイン画像の保存完了時のイベント
     * @param bitMap 処理済みBitmap
     */
    public void onCompletionSaveImage(Bitmap bitMap);


    /**
     * ぼかしが終わった時
     * */
    public void onProcessMainImageGaussianBlur();

    /**
     * Unlike the other callbacks, this one receives no texture id, file path or bitmap, only two
     * flags. Every method here must be implemented, since the interface supplies no defaults.
     */
    public void onLeaveBlurEdit(boolean isMoved, boolean isChange);
}
