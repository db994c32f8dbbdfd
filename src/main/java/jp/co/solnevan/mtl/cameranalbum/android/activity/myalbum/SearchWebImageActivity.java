/*
 * Runs an in-app browser where the user types a web address or search words, then collects every
 * image on the current page and opens a folder screen to pick from them. onCreate reads the mode,
 * turns the initial text into a search address, wires the toolbar and loads the page, while
 * ViewClient keeps the address, buttons and loading hourglass in step with each page load. The
 * search button asks the page, through a javascript: URL, to hand its HTML to calProcessHTML,
 * which turns each img src into an absolute URL or a base64 data entry in maps held by AppData.
 * gotoImageSelect then makes the cache folder and starts AlbumFolderActivity with request code
 * 1070, and an OK result from it closes this screen with OK too. The isSearchAble flag blocks a
 * second extraction while a page loads or one is already running.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum.AlbumFolderFragment;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.util.AnimeManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;
import jp.co.solnevan.mtl.cameranalbum.android.util.MicroTracker;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Browser screen used both for adding a folder and for adding images; webviewMode picks which
 * folder mode is sent to the next screen.
 */
public class SearchWebImageActivity extends BaseFragmentActivity {

    public static final int ACTIVITY_MODE_ADD_FOLDER = 0;
    public static final int ACTIVITY_MODE_ADD_IMAGE = 1;

    public static final String SEARCH_URL = "https://www.google.com/search?q=%1$s";
    /**
     * Accepts only http, https or ftp followed by "://" and at least one allowed character; a
     * space is not allowed, so text like "red cat" fails and is treated as search words.
     */
    public static final String MATCH_URL = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";

    private AppData appData;

    private WebView mWebview;

    private Button btnWebviewBack;
    private Button btnWebviewForward;
    private ImageButton btnWebviewReflash;
    private Button btnClear;
    private Button btnSearch;
    private TextView tvTitle;
    private EditText etUrl;
    private ImageView ivLoadAnime;
    /**
     * Current page address; every write goes through setAddressUrl, so it holds either a URL
     * matching MATCH_URL or a search URL built from the text.
     */
    private String mAddressUrl;

    private int webviewMode = ACTIVITY_MODE_ADD_FOLDER;

    /**
     * Gates the search button; false while a page is loading and from the start of an extraction
     * until gotoImageSelect runs.
     */
    private boolean isSearchAble = true;

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_web_image);

        this.appData = (AppData) this.getApplication();

        // A fresh start reads the mode from the Intent, where a missing key gives 0, which is
        // ACTIVITY_MODE_ADD_FOLDER; a recreation reads the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                webviewMode = ACTIVITY_MODE_ADD_FOLDER;
            } else {
                webviewMode = extras.getInt("E_WEBVIEW_MODE");
            }
        } else {
            webviewMode = savedInstanceState.getInt("E_WEBVIEW_MODE", ACTIVITY_MODE_ADD_FOLDER);
        }

        // Empty text does not match MATCH_URL, so the first page is the search URL with no query
        // term.
        setAddressUrl("");

        Button btnBack = (Button) this.findViewById(R.id.search_web_image_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCloseButton();
            }
        });

        tvTitle = (TextView) this.findViewById(R.id.search_web_image_title_textview);

        etUrl = (EditText) this.findViewById(R.id.search_web_image_address_edittext);
        etUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isRet = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Text that is a URL is loaded as typed; anything else is placed unencoded
                    // into SEARCH_URL, so "cats" loads the search results for cats.
                    setAddressUrl(etUrl.getText().toString().trim());

                    mWebview.loadUrl(getAddressUrl());

                    isRet = true;
                }
                return isRet;
            }
        });

        MicroTracker.trackTapForEditText(etUrl, this.screenData, this.itemData, "searchbar");

        btnClear = (Button) this.findViewById(R.id.search_web_image_address_clear_button);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etUrl.setText("");
            }
        });

        mWebview = (WebView) findViewById(R.id.search_web_image_content_webview);
        mWebview.setWebViewClient(new ViewClient());
        // JavaScript must stay enabled, because the search button works by running a javascript:
        // URL in the page.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        // The name "HTMLOUT" must match window.HTMLOUT in the script the search button loads, or
        // calProcessHTML is never reached.
        mWebview.addJavascriptInterface(new WebviewJavaScriptInterface(), "HTMLOUT");
        mWebview.requestFocus(View.FOCUS_DOWN);
        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Takes focus back on press and release when something else holds it; returning
                // false lets the WebView still handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        ivLoadAnime = (ImageView) this.findViewById(R.id.search_web_image_hourglass_anime_imageview);

        btnWebviewReflash = (ImageButton) this.findViewById(R.id.search_web_image_webview_refresh_button);
        btnWebviewReflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hourglass visibility serves as the loading flag: onPageStarted shows it, so
                // a tap while it shows stops the load and otherwise reloads the stored address.
                if (ivLoadAnime.getVisibility() == View.VISIBLE) {
                    mWebview.stopLoading();
                } else {
                    mWebview.loadUrl(getAddressUrl());
                }
            }
        });

        btnWebviewBack = (Button) this.findViewById(R.id.search_web_image_webview_back_button);
        btnWebviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackButton();
            }
        });

        btnWebviewForward = (Button) this.findViewById(R.id.search_web_image_webview_forward_button);
        btnWebviewForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickForwardButton();
            }
        });

        btnSearch = (Button) this.findViewById(R.id.search_web_image_search_button);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchAble) {
                    // When ImageManager.getMegAvailable() reports under 100, only an error dialog
                    // appears and no extraction starts.
                    if (ImageManager.getMegAvailable() < 100L) {
                        DialogIconMessageButton dialogStrorage = DialogIconMessageButton.getInstance(
                                R.drawable.dialog_icon_error,
                                getString(R.string.common_sdcard_not_free_block),
                                getString(R.string.shared_ok));
                        dialogStrorage.setCancelable(false);
                        dialogStrorage.show(getSupportFragmentManager(), "dialog");
                    } else {
                        // Disabled here and enabled again by gotoImageSelect at the end of
                        // calProcessHTML, so a second tap cannot start a parallel extraction.
                        setIsSearchAble(false);

                        // Wraps the whole inner HTML of the page in head tags and passes it as one
                        // string to calProcessHTML.
                        mWebview.loadUrl("javascript:window.HTMLOUT.calProcessHTML('<head>'"
                                + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }

                }
            }
        });

        setView(webviewMode);
    }

    /**
     * Bridge object the page script calls; its one method receives the page HTML and fills the
     * AppData image maps.
     */
    class WebviewJavaScriptInterface {
        @JavascriptInterface
        public void calProcessHTML(String html) {
            // Both maps are emptied so each extraction lists only the images of the page it was
            // run on.
            appData.resetWebviewImageUrlMap();
            appData.resetWebviewImageDataMap();

            try {
                URL url = new URL(getAddressUrl());
                String protocol = url.getProtocol();
                String host = url.getHost();

                // Each src is tried in order: absolute URL, base64 data, protocol-relative, then
                // host-relative; a src matching none is skipped.
                Elements image = Jsoup.parse(html).getElementsByTag("img");
                for (int i = 0; i < image.size(); i++) {
                    String urlString = image.get(i).attr("src");
                    if (urlString != null && isUrl(urlString)) {
                        String fileName = getWebImageFileName(urlString);
                        // Two sources that give the same file name keep the first one found.
                        if (appData.getWebviewImageUrlMap().get(fileName) == null) {
                            appData.getWebviewImageUrlMap().put(fileName, urlString);
                        }

                    } else if (urlString != null && isBase64(urlString)) {
                        String fileName = getWebBase64FileName(urlString);
                        if (appData.getWebviewImageDataMap().get(fileName) == null) {
                            appData.getWebviewImageDataMap().put(fileName, urlString);
                        }

                    } else if (urlString != null && isUrl(protocol, urlString)) {
                        urlString = getProtocalUrl(protocol, urlString);
                        String fileName = getWebImageFileName(urlString);
                        if (appData.getWebviewImageUrlMap().get(fileName) == null) {
                            appData.getWebviewImageUrlMap().put(fileName, urlString);
                        }
                    } else if (urlString != null && isUrl(protocol, host, urlString)) {
                        urlString = getProtocalHostUrl(protocol, host, urlString);
                        String fileName = getWebImageFileName(urlString);
                        if (appData.getWebviewImageUrlMap().get(fileName) == null) {
                            appData.getWebviewImageUrlMap().put(fileName, urlString);
                        }
                    }
                }
            } catch (MalformedURLException e) {
            } catch (Exception e) {
            }
            gotoImageSelect();
        }
    }

    /**
     * Re-enables searching first, then moves on only when at least one URL or data entry was
     * found; with none, the user stays on the page.
     */
    protected void gotoImageSelect() {
        setIsSearchAble(true);

        // Folder mode sent to AlbumFolderActivity when adding a folder; adding images uses
        // AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDIMAGE instead.
        int folderType = 200;

        if (appData.getWebviewImageUrlMap().size() + appData.getWebviewImageDataMap().size() > 0) {

            // The path is the same fixed cache folder whatever the address is, and it is stored in
            // AppData as well as sent in the Intent.
            String folderFullPath = getWebImageFolderPath(getAddressUrl());
            appData.setWebImageFolderPath(folderFullPath);

            File fileFolder = new File(folderFullPath);

            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }

            this.itemData.setItemName("select photos button");
            MicroTracker.trackTapForItem(this.itemData, this.screenData, null);

            Intent intentFolder = new Intent(SearchWebImageActivity.this, AlbumFolderActivity.class);
            if (webviewMode == ACTIVITY_MODE_ADD_FOLDER) {
                intentFolder.putExtra("E_FOLDER_MODE", folderType);

            } else if (webviewMode == ACTIVITY_MODE_ADD_IMAGE) {
                intentFolder.putExtra("E_FOLDER_MODE", AlbumFolderFragment.ACTIVITY_MODE_WEBVIEW_ADDIMAGE);
            }
            intentFolder.putExtra("E_FOLDER_PATH", folderFullPath);
            intentFolder.putExtra("E_FOLDER_PROPERTY", 0);
            // Request code 1070 must match the check in onActivityResult.
            startActivityForResult(intentFolder, 1070);
        }

    }

    private boolean isUrl(String url) {
        return url.matches(MATCH_URL);
    }

    public void setIsSearchAble(boolean state) {
        try {
            isSearchAble = state;

            // dim the search button while searching is not possible
            float fState;
            if (state) {
                fState = 1.0f;
            } else {
                fState = 0.5f;
            }
            // Start and end alpha are the same and fillAfter is set, so the button simply stays at
            // half or full opacity until the next call.
            AlphaAnimation alpha = new AlphaAnimation(fState, fState);
            alpha.setFillAfter(true);
            btnSearch.startAnimation(alpha);
        } catch (Exception e) {
        }
    }

    private boolean isUrl(String protocol, String urlString) {
        return getProtocalUrl(protocol, urlString).matches(MATCH_URL);
    }

    private String getProtocalUrl(String protocol, String urlString) {
        return protocol + ":" + urlString;
    }

    private boolean isUrl(String protocol, String host, String urlString) {
        return getProtocalHostUrl(protocol, host, urlString).matches(MATCH_URL);
    }

    private String getProtocalHostUrl(String protocol, String host, String urlString) {
        return protocol + "://" + host + "/" + urlString;
    }

    /**
     * True when both markers appear anywhere in the string, as in "data:image/png;base64,....".
     */
    private boolean isBase64(String urlString) {
        return (urlString.indexOf("data:image/") != -1 && urlString.indexOf(";base64") != -1);
    }

    private void setAddressUrl(String addressUrl) {
        // A null address is formatted as the word "null" into the search URL.
        if (addressUrl == null || !isUrl(addressUrl)) {
            addressUrl = String.format(SEARCH_URL, addressUrl);
        }
        mAddressUrl = addressUrl;
    }

    private String getAddressUrl() {
        return mAddressUrl;
    }

    public final class ViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ivLoadAnime.setVisibility(View.VISIBLE);
            btnWebviewReflash.setBackgroundResource(R.drawable.btn_browser_stop);
            setIsSearchAble(false);
            // Stores the loading URL as the address, so refresh, extraction and the folder path
            // all use the page now shown; a URL failing MATCH_URL is stored as a search for that
            // text.
            setAddressUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Shows the page again and fades the hourglass out, 200 being passed to AnimeManager
            // along with each view's width.
            AnimeManager.feedin(mWebview, 200, mWebview.getWidth());
            AnimeManager.feedout(ivLoadAnime, 200, ivLoadAnime.getWidth());
            btnWebviewReflash.setBackgroundResource(R.drawable.btn_browser_refresh);

            // The back and forward buttons stay enabled on tap; only their images show whether
            // history exists, and clickBackButton and clickForwardButton check it again.
            if (mWebview.canGoBack()) {
                btnWebviewBack.setBackgroundResource(R.drawable.btn_browser_back);
            } else {
                btnWebviewBack.setBackgroundResource(R.drawable.browser_back_disabled);
            }

            if (mWebview.canGoForward()) {
                btnWebviewForward.setBackgroundResource(R.drawable.btn_browser_forward);
            } else {
                btnWebviewForward.setBackgroundResource(R.drawable.browser_forward_disabled);
            }

            // The address bar shows the real loaded URL, not the search words that led to it.
            etUrl.setText(url);

            setIsSearchAble(true);
        }
    }

    private void setView(int webviewMode) {
        // The hourglass animation is started once here and is shown or hidden later only by
        // visibility changes.
        ivLoadAnime.setImageResource(R.anim.hourglass_small);
        AnimationDrawable mAnimationHourglass = (AnimationDrawable) ivLoadAnime.getDrawable();
        mAnimationHourglass.start();

        // Both known modes load the same title and start page; any other mode value loads nothing.
        switch (webviewMode) {
            case ACTIVITY_MODE_ADD_FOLDER:
            case ACTIVITY_MODE_ADD_IMAGE:
                tvTitle.setText(R.string.albumaddphotosbrowserphotoselectcontroller_title);
                mWebview.loadUrl(getAddressUrl());
                break;
        }
    }

    /**
     * Returns whether a history step happened, which onKeyDown uses to decide whether to close the
     * screen.
     */
    private boolean clickBackButton() {
        boolean bTap = false;
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            bTap = true;
        }
        return bTap;
    }

    private boolean clickForwardButton() {
        boolean bTap = false;
        if (mWebview.canGoForward()) {
            mWebview.goForward();
            bTap = true;
        }
        return bTap;
    }

    private void clickCloseButton() {
        SearchWebImageActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks back through browser history and only closes the screen once
        // there is no history left; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!clickBackButton()) {
                clickCloseButton();
            }
            return true;
        }
        return false;
    }

    public String getWebImageFolderPath(String urlString) {
        return Const.WEBCACHE_FOLDER_PATH;
    }

    public String getWebImageFileName(String urlString) {

        String suffix = ImageManager.getSuffix(urlString);
        if (suffix.length() > 4) {
            suffix = "png";
        } else {
            urlString = urlString.substring(0, urlString.length() - suffix.length() - 1);
        }

        String fileName = "";
        try {
            // Encoding turns "/" and ":" into %2F and %3A, so the name holds no path separators.
            fileName = java.net.URLEncoder.encode(urlString, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        // keep only the tail so the name stays within the file name length limit
        if (fileName.length() > 123) {
            fileName = fileName.substring(fileName.length() - 123,
                    fileName.length());
        }

        return fileName + "." + suffix;
    }

    /**
     * Takes the type between "data:image/" and ";base64" as the suffix, so
     * "data:image/png;base64,..." gives "png".
     */
    public String getWebBase64FileName(String urlString) {

        // data:image/png;base64,base64
        int index = urlString.indexOf(";base64");
        String suffix = urlString.substring(0, index).replace("data:image/", "");

        String fileName = "";
        try {
            fileName = java.net.URLEncoder.encode(urlString, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        // Names longer than 123 characters keep their last 123, so for data entries the name comes
        // from the end of the base64 payload.
        if (fileName.length() > 123) {
            fileName = fileName.substring(fileName.length() - 123,
                    fileName.length());
        }

        return fileName + "." + suffix;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode is saved; the address is not, so a recreated screen starts again from the
        // empty search page.
        outState.putInt("E_WEBVIEW_MODE", webviewMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick on the folder screen ends this browser as well and passes RESULT_OK
        // back to whatever started it.
        if (CommonUtils.equalRequestCode(requestCode, 1070) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();

        }
    }
}
