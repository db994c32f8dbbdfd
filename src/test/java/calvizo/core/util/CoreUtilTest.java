/*
 * Tests small helpers: per-call date formats, URL building with encoded query parameters, and
 * key/value lookup. It also covers cached system feature checks, memory figures from
 * ActivityManager, and attribute reading that resolves "@" resource references. The last ones are
 * spinner setup and dialog builders whose listeners fire through the main looper. Each test gets a
 * fresh activity and the shared mItems list.
 */
package calvizo.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import calvizo.core.exception.R2SystemException;
import calvizo.core.view.TestAttrs;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** DateFormatUtil, UrlBuilderUtil, KeyValueUtil, FeatureUtil, MemoryInfoUtil, ViewUtil, SpinnerUtil, DialogUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CoreUtilTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Keys 1 to 3 map to three labels. In the spinner test they also sit at positions 0 to 2,
	 * which lets that test tell a key from a position.
	 */
	private final List<KeyValue<Integer, String>> mItems = KeyValueUtil.<Integer, String> list()
			.add(1, "東京").add(2, "大阪").add(3, "福岡").get();

	@Test
	public void dateFormatIsCopiedPerPattern() {
		DateFormat f = new DateFormatUtil().get("yyyy/MM/dd HH:mm");
		// Each call returns its own DateFormat instance. DateFormat is not thread-safe, so handing
		// out copies keeps callers from sharing mutable state.
		assertNotSame(f, new DateFormatUtil().get("yyyy/MM/dd HH:mm"));
		// GregorianCalendar months are zero-based, so month 0 formats as 01.
		assertEquals("2014/01/02 03:04", f.format(new GregorianCalendar(2014, 0, 2, 3, 4).getTime()));
	}

	@Test
	public void urlGetsEncodedQueryParameters() throws Exception {
		// The space becomes +, & becomes %26, and the one CJK character becomes three
		// percent-encoded UTF-8 bytes.
		assertEquals("http://x/api?q=a+b%26c&n=%E6%97%A5",
				UrlBuilderUtil.build("http://x/api").append("q", "a b&c").append("n", "日").toUrlString());
		// An existing query string is kept, and the new pair is joined with &.
		assertEquals("http://x/?p=1&k=v", UrlBuilderUtil.build("http://x/?p=1").append("k", "v").toUrlString());
		// An unknown name as the second argument to build makes append throw R2SystemException.
		try { UrlBuilderUtil.build("http://x/", "no-such").append("k", "v"); fail(); } catch (R2SystemException expected) { }
	}

	@Test
	public void keyValueIsFoundByKey() {
		assertEquals("大阪", KeyValueUtil.findKeyValue(mItems, 2).value);
		// A missing key returns null rather than throwing.
		assertNull(KeyValueUtil.findKeyValue(mItems, 4));
	}

	@Test
	public void featuresComeFromThePackageManagerAndAreCached() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FeatureUtil.class, "cache")).clear();
		ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
		pm.setSystemFeature("android.hardware.nfc", true);
		pm.setSystemFeature("android.hardware.microphone", true);
		assertTrue(FeatureUtil.hasNFC(mActivity));
		assertTrue(FeatureUtil.hasMicrophone(mActivity));
		// The front camera feature was never set, so it reads false.
		assertFalse(FeatureUtil.hasCameraFront(mActivity));
		// NFC is switched off, but hasNFC still returns true at 309. The first answer was cached
		// and the package manager is not asked again.
		pm.setSystemFeature("android.hardware.nfc", false);
		assertTrue(FeatureUtil.hasNFC(mActivity));
		((Map<?, ?>) ReflectionHelpers.getStaticField(FeatureUtil.class, "cache")).clear();
	}

	@Test
	public void systemMemoryComesFromActivityManager() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 3000;
		mi.threshold = 1000;
		mi.lowMemory = true;
		shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		MemoryInfoUtil.init(mActivity);
		assertEquals(3000, MemoryInfoUtil.getSystemFree());
		// 3000 available minus the 1000 threshold gives 2000.
		assertEquals(2000, MemoryInfoUtil.getRemainsToSystemThreshold());
		assertTrue(MemoryInfoUtil.isSystemLowMemory());
		assertTrue(MemoryInfoUtil.getSystemTotal() > 3000);
		// Used memory is derived as total minus the 3000 free.
		assertEquals(MemoryInfoUtil.getSystemTotal() - 3000, MemoryInfoUtil.getSystemUsed());
	}

	@Test
	public void attributesAreLiteralsOrResourceReferences() throws Exception {
		// Pairs of name and value. A string of "@" plus a resource id is a reference that the
		// getters resolve through Resources.
		AttributeSet a = TestAttrs.of("n", 12, "num", "@" + android.R.integer.config_shortAnimTime, "s", "文字",
				"ref", "@" + android.R.string.ok, "f", 2.5f, "b", true);
		Resources r = mActivity.getResources();
		assertEquals(12, ViewUtil.getAttributeInteger(r, a, null, "n", -1));
		assertEquals(r.getInteger(android.R.integer.config_shortAnimTime), ViewUtil.getAttributeInteger(r, a, null, "num", -1));
		// An attribute that is absent yields the supplied default, -1.
		assertEquals(-1, ViewUtil.getAttributeInteger(r, a, null, "none", -1));
		assertEquals("文字", ViewUtil.getAttributeString(r, a, null, "s"));
		assertEquals(r.getString(android.R.string.ok), ViewUtil.getAttributeText(r, a, null, "ref").toString());
		assertEquals(2.5f, ViewUtil.getAttributeDimension(r, a, null, "f", 0), 0);
		assertTrue(ViewUtil.getAttributeBoolean(r, a, null, "b", false));
	}

	@Test
	public void spinnerShowsValuesAndSelectsTheGivenOne() {
		Spinner sp = new Spinner(mActivity);
		// With a string value, init selects the item whose label matches, here at position 1.
		SpinnerUtil.init(mActivity, sp, mItems, "大阪");
		assertEquals("大阪", sp.getSelectedItem().toString());
		// With an int, init selects by position, not by key. Position 2 shows the third label,
		// although key 2 is the second one.
		SpinnerUtil.init(mActivity, sp, mItems, 2);
		assertEquals("福岡", sp.getSelectedItem().toString());
	}

	@Test
	public void dialogsCallBackTheirListeners() {
		final List<Integer> calls = new ArrayList<Integer>();
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calls.add(which);
			}
		};
		// The same listener is passed as both button listeners, so calls records only the which
		// code of each click.
		AlertDialog d = DialogUtil.createConfirmDialog(mActivity, android.R.string.dialog_alert_title,
				android.R.string.httpErrorBadUrl, click, click).show();
		assertEquals(mActivity.getString(android.R.string.httpErrorBadUrl), shadowOf(d).getMessage().toString());
		// The negative button reports BUTTON_NEGATIVE to the listener.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		DialogUtil.createInfoDialog(mActivity, 0, android.R.string.ok, click).show()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProgressDialog p = DialogUtil.createHorizontalProgressDialog(mActivity, 0, android.R.string.ok, 50,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						calls.add(0);
					}
				});
		p.show();
		assertEquals(50, p.getMax());
		// The cancel listener runs through a main-looper message. The looper must be idled before
		// the assertion sees it.
		p.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Order is negative click, then positive click, then the 0 added by the cancel listener.
		assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, 0), calls);
	}
}
