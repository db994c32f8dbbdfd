package jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.DetailFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class SearchWebImageTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("cameranalbum.server", server.getBaseUrl());
        startApp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cameranalbum.server");
    }

    @Test
    public void findsThePageImagesAndOpensThemForTheAlbum() throws Exception {
        String base = server.getBaseUrl();
        String host = base.substring("http:".length());
        server.putFile("/search/cats.html", ("<html><body><img src=\"" + base + "/img/cat.jpg\">"
                + "<img src=\"" + host + "/img/dog.png\"><img src=\"data:image/png;base64,AAAA\">"
                + "<img src=\"" + base + "/img/cat.jpg\"></body></html>").getBytes("UTF-8"));

        // AlbumListAdapter's search cell when photos are added to an album (list mode 3)
        Intent intent = new Intent(context(), SearchWebImageActivity.class);
        intent.putExtra("E_WEBVIEW_MODE", 1);
        SearchWebImageActivity a = Robolectric.buildActivity(SearchWebImageActivity.class, intent).setup().get();
        a.onWindowFocusChanged(true);
        WebView web = (WebView) a.findViewById(R.id.search_web_image_content_webview);
        assertEquals("https://www.google.com/search?q=", shadowOf(web).getLastLoadedUrl());

        EditText address = (EditText) a.findViewById(R.id.search_web_image_address_edittext);
        address.setText(base + "/search/cats.html");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/search/cats.html", page);

        a.findViewById(R.id.search_web_image_search_button).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.calProcessHTML("));
        // the WebView hands the loaded page's html to the app's script interface
        InputStream in = new URL(page).openStream();
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            html.write(b);
        }
        in.close();
        ((SearchWebImageActivity.WebviewJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
                .calProcessHTML(html.toString("UTF-8"));
        idle();

        HashMap<String, String> urls = ((AppData) context()).getWebviewImageUrlMap();
        assertEquals(2, urls.size());
        assertTrue(urls.containsValue(base + "/img/cat.jpg"));
        assertTrue(urls.containsValue("http:" + host + "/img/dog.png"));
        assertEquals(1, ((AppData) context()).getWebviewImageDataMap().size());

        Intent select = nextStarted(a, AlbumFolderActivity.class);
        assertEquals(201, select.getIntExtra("E_FOLDER_MODE", 0));
        assertEquals(Const.WEBCACHE_FOLDER_PATH, select.getStringExtra("E_FOLDER_PATH"));
        assertTrue(new java.io.File(Const.WEBCACHE_FOLDER_PATH).isDirectory());
    }
}
