package jp.co.solnevan.mtl.cameran.common.android.view.opengl.listener;

import java.util.EventListener;

/**
 * シーン切り替えで、SurfaceViewがクリックされた時のイベント。
 * 例） 盛るで画像上でBlur（ぼかし）の解除処理etc...
 *
 */
public interface SurfaceViewOnClickListener extends EventListener {

    /**
     * SurfaceViewがクリックされた時のイベント
     *
     */
    public void onClickSurfaceView();

}
