/*
 * Exercises calvizo.core's HTTP components against a local test server that setUp starts and
 * tearDown stops for each test. Each test places files on the server by path, runs a component,
 * then checks the server's recorded requests. It checks the method, params and headers of the last
 * request and the request count, which must stay unchanged when a cache answers. The tests expect
 * the server to answer by path whatever the host.
 */
package calvizo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import calvizo.core.cache.MemoryCache;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.task.DownloadTask;
import calvizo.core.task.impl.AsyncTaskRunnerBase;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.KeyValue;
import calvizo.core.view.WebImageView;
import calvizo.core.ws.WebApiTask;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.standin.StandInServer;

/** calvizo.core's jobs over HTTP, against the stand-in server. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CoreServerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestDevice.startServer();
	}

	@After
	public void tearDown() {
		TestDevice.stopServer(server);
	}

	private StandInServer.Request last() {
		// The most recent request; the list must not be empty.
		return server.requests.get(server.requests.size() - 1);
	}

	/** Runs a WebApiTask whose parser hands back the reply; returns the reply, or the error code. */
	private Object callApi(WebApiTask<String> task, String url) {
		// Holds the first callback result: a String reply from onSuccess or an Integer code from
		// onError.
		final List<Object> result = new ArrayList<Object>();
		task.withContext(activity).withParser(new WebApiTask.ParseCallback<String>() {
			// Returns the body unchanged so that the reply can be compared as text.
			public String parse(String content) {
				return content;
			}

			public int getErrorCode() {
				return WebApiTask.ERROR_NOTHING;
			}
		}).withTaskCallback(new WebApiTask.TaskCallback<String>() {
			public void onSuccess(String reply) {
				result.add(reply);
			}

			public void onError(int errorCode) {
				result.add(errorCode);
			}

			public void onCancelled() {
			}
		}).execute(url);
		// assertTrue fails the test when waitUntil reports false, meaning no callback came.
		assertTrue(TestDevice.waitUntil(() -> !result.isEmpty()));
		return result.get(0);
	}

	@Test
	public void webApiTaskSendsParamsAndParsesReply() {
		server.putFile("/v1/hello", "{\"ok\":1}".getBytes());

		assertEquals("{\"ok\":1}", callApi(WebApiTask.<String>getInstance()
				.addParams(new ArrayList<KeyValue<String, String>>(Collections.singletonList(
						new KeyValue<String, String>("q", "photos")))), "https://api.example/v1/hello"));
		// With no method set, the params go out as a GET.
		assertEquals("GET", last().method);
		assertEquals("photos", last().params.get("q"));

		assertEquals("{\"ok\":1}", callApi(WebApiTask.<String>getInstance().withMethod("post").addParam("a", "1")
				.addHeader("X-Test", "t"), "https://api.example/v1/hello"));
		// "post" in lower case is still sent as POST.
		assertEquals("POST", last().method);
		assertEquals("1", last().params.get("a"));
		assertEquals("t", last().headers.getFirst("X-Test"));

		// no such path: the callback hears of the error
		assertEquals(WebApiTask.ERROR_UNKNOWN, callApi(WebApiTask.<String>getInstance(), "https://api.example/v1/none"));
	}

	@Test
	public void httpClientGetsPostsAndCaches() throws Exception {
		server.putFile("/cached/a.txt", "A".getBytes());
		// Responses whose URL matches the pattern are cached in memory for 60000 ms.
		HttpClientUtil.addCache(".*/cached/.*", new MemoryCache<byte[]>(), 60000);

		assertEquals("A", HttpClientUtil.getContentAsString("https://cdn.example/cached/a.txt", "UTF-8"));
		int requests = server.requests.size();
		server.putFile("/cached/a.txt", "B".getBytes());
		assertEquals("A", HttpClientUtil.getContentAsString("https://cdn.example/cached/a.txt", "UTF-8"));
		// The same count after the server content changed shows that the second read came from the
		// cache.
		assertEquals(requests, server.requests.size());

		HttpClientUtil.getContentAsBytes("https://api.example/cached/a.txt",
				new HttpClientUtil.OnPostRequestListener(Collections.singletonMap("k", "v")));
		// The expected POST shows the request reaching the server even though its URL matches the
		// cache pattern.
		assertEquals("POST", last().method);
		assertEquals("v", last().params.get("k"));
	}

	@Test
	public void downloadTaskFetchesThenUsesItsCache() throws Exception {
		server.putFile("/files/d.txt", "data".getBytes());
		MemoryCache<String> cache = new MemoryCache<String>();

		assertEquals("data", AsyncTaskRunnerFactory.newAsyncTaskRunner(new TextDownload(cache))
				.start("https://cdn.example/files/d.txt").get());
		int requests = server.requests.size();
		// A new runner and a new TextDownload share only the cache object, so no new request means
		// the cache, not the task, held the content.
		AsyncTask<String, Void, String> again = new AsyncTaskRunnerBase<String, Void, String>(new TextDownload(cache))
				.start("https://cdn.example/files/d.txt");
		assertEquals("data", again.get());
		assertEquals(requests, server.requests.size());
	}

	static class TextDownload extends DownloadTask<Void, String> {
		TextDownload(MemoryCache<String> cache) {
			super(cache);
		}

		@Override
		protected String getContent(byte[] content) {
			// Uses the platform default charset; the test data is plain ASCII.
			return new String(content);
		}
	}

	@Test
	public void webImageViewsLoadOverHttpThenFromCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is a 30 by 20 PNG, so the width check below confirms that the served image was
		// decoded.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.putFile("/img/core.png", png.toByteArray());
		server.putFile("/img/common.png", png.toByteArray());

		// Pass 0 loads over HTTP and adds 2 requests. Pass 1 uses fresh views, so an unchanged
		// count shows that the caches outlive each view.
		for (int i = 0; i < 2; i++) {
			int requests = server.requests.size();
			final WebImageView core = new WebImageView(activity);
			core.setUri("https://cdn.example/img/core.png");
			core.show();
			assertTrue(TestDevice.waitUntil(() -> core.getImageView().getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) core.getImageView().getDrawable()).getBitmap() != null));
			assertEquals(30, ((BitmapDrawable) core.getImageView().getDrawable()).getBitmap().getWidth());

			final List<String> stored = new ArrayList<String>();
			jp.co.solnevan.mtl.cameran.common.android.view.WebImageView common =
					new jp.co.solnevan.mtl.cameran.common.android.view.WebImageView(activity) {
						// Records the file name instead of storing, so the test can see storeImage
						// called with the last path segment.
						@Override
						protected void storeImage(String filename, Bitmap bitmap) {
							stored.add(filename);
						}
					};
			common.setUri("https://cdn.example/img/common.png");
			common.show();
			assertTrue(TestDevice.waitUntil(() -> !stored.isEmpty()));
			assertNotNull(common.getImageView().getDrawable());
			assertEquals("common.png", stored.get(0));
			// the first time both come over HTTP, the second time from their caches
			assertEquals(i == 0 ? requests + 2 : requests, server.requests.size());
		}
	}
}
