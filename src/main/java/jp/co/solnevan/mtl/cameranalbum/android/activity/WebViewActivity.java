/*
 * Shows one web page chosen by a mode, with a title bar, a back button and an hourglass animation
 * until loading finishes. Mode, title and URL come from intent extras on a fresh start, or from
 * the saved state bundle after recreation. onSaveInstanceState writes them back under the same
 * keys. setView takes the title and URL from string resources for modes 0 to 3 and uses the
 * caller's values only in FAQ mode.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;

public class WebViewActivity extends BaseFragmentActivity  {

    /** 表示モード **/
    public static final int ID_WEBVIEW_MODE_AGREEMENT = 0;     // 利用規約画面
    public static final int ID_WEBVIEW_MODE_CREDIT     = 1;     // クレジット画面
    public static final int ID_WEBVIEW_MODE_THANKS  = 2;        // 謝辞画面
    public static final int ID_WEBVIEW_MODE_HOWTO        = 3;   // ヘルプ画面
    public static final int ID_WEBVIEW_MODE_FAQ              = 4;   // ヘルプ画面内のFAQ画面

    /** 表示モード・タイトル・URL **/
    private int webviewMode = ID_WEBVIEW_MODE_AGREEMENT;
    /**
     * Used only in FAQ mode. Other modes take their title and URL from resources.
     */
    private String webviewTitle = "";
    private String webviewUrl = "";

    /** コントロール関連 **/
    private WebView mWebview;
    private TextView tvTitle;
    /** ロード中 **/
    private ImageView ivLoadAnime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras, the agreement page is shown.
            if(extras == null) {
                webviewMode = ID_WEBVIEW_MODE_AGREEMENT;
                webviewTitle = "";
                webviewUrl = "";
            } else {
                // A missing mode extra reads as 0, the agreement mode. A missing title or URL
                // reads as null.
                webviewMode = extras.getInt("E_WEBVIEW_MODE");
                webviewTitle = extras.getString("E_WEBVIEW_TITLE");
                webviewUrl = extras.getString("E_WEBVIEW_URL");
            }
        } else {
            // Restores the values saved by onSaveInstanceState, so a recreated activity shows the
            // same page.
            webviewMode = savedInstanceState.getInt("E_WEBVIEW_MODE", ID_WEBVIEW_MODE_AGREEMENT);
            webviewTitle = savedInstanceState.getString("E_WEBVIEW_TITLE");
            webviewUrl = savedInstanceState.getString("E_WEBVIEW_URL");
        }

        // 戻りボタン
        Button btnBack = (Button)findViewById(R.id.webview_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });

        tvTitle = (TextView)findViewById(R.id.webview_title_textview);
        mWebview = (WebView)findViewById(R.id.webview_content_webview);
        // ViewClient receives page-finished events, and having a WebViewClient keeps link
        // navigation inside this WebView.
        mWebview.setWebViewClient(new ViewClient());
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        ivLoadAnime = (ImageView) findViewById(R.id.webview_hourglass_anime_imageview);
        // Called last, after every view it uses has been found.
        setView(webviewMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("E_WEBVIEW_MODE", webviewMode);
        outState.putString("E_WEBVIEW_TITLE", webviewTitle);
        outState.putString("E_WEBVIEW_URL", webviewUrl);
    }

    /** ＵＩのセット**/
    private void setView(final int mode) {

        // The hourglass starts before the load and is faded out by ViewClient when the page
        // finishes.
        ivLoadAnime.setVisibility(View.VISIBLE);
        ivLoadAnime.setImageResource(R.anim.hourglass_small);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) ivLoadAnime.getDrawable();
        frameAnimation.start();

        // Mode values other than 0 to 4 set no title and load nothing.
        switch (mode) {
            case ID_WEBVIEW_MODE_AGREEMENT: // 0：利用規約画面
                tvTitle.setText(R.string.aboutagreementcontroller_title);
                mWebview.loadUrl(getString(R.string.aboutagreementcontroller_url));
                break;
            case ID_WEBVIEW_MODE_CREDIT:        // 1：クレジット画面
                tvTitle.setText(R.string.aboutcontroller_cell_credit);
                mWebview.loadUrl(getString(R.string.aboutcreditcontroller_url));
                break;
            case ID_WEBVIEW_MODE_THANKS:        // 2：謝辞画面
                tvTitle.setText(R.string.aboutthankscontroller_title);
                mWebview.loadUrl(getString(R.string.aboutthankscontroller_url));
                break;
            case ID_WEBVIEW_MODE_HOWTO:        // 3：ヘルプ画面
                tvTitle.setText(R.string.supporthelpcontroller_title);
                mWebview.loadUrl(getString(R.string.supporthelpcontroller_url));
                break;
            case ID_WEBVIEW_MODE_FAQ:                // 4：FAQ画面（タイトル・URLは呼び出し元指定）
                // Title and URL are null here if the caller's extras lacked them.
                tvTitle.setText(webviewTitle);
                mWebview.loadUrl(webviewUrl);
                break;
        }
    }

    /**
     * WebViewClient
     *
     */
    public final class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page load. It fades the WebView in and the hourglass out,
            // passing 200 and each view's current width.
            AnimeManager.feedin(mWebview, 200, mWebview.getWidth());
            AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());
        }
    }
}
