/*
 * Tests the mail and voice helpers. MailUtil reads the static sMailerType to choose how recipients
 * travel. The tests show 1 putting them in extras behind a bare mailto:, and 2 putting everything
 * in the mailto URI with no extras. With -1, the chooser test gets both extras and the URI. send
 * sets the type, builds one fixed message and returns the intent the activity started. VoiceUtil
 * wires a button to start speech recognition and reads the result only for its own request code.
 */
package calvizo.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** MailUtil, VoiceUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MailUtilTest {

	/**
	 * Recipients are comma-joined in the mailto path. Subject and body are percent-encoded UTF-8,
	 * and cc and bcc are query parameters.
	 */
	private static final String URI = "mailto:a@x.jp,b@x.jp?subject=%E4%BB%B6%E5%90%8D&body=%E6%9C%AC%E6%96%87&cc=c@x.jp&bcc=d@x.jp";

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void resetMailerType() {
		// Restoring -1 stops a type forced by one test from deciding the next one.
		ReflectionHelpers.setStaticField(MailUtil.class, "sMailerType", -1);
	}

	private Intent send(int mailerType, boolean chooser) {
		ReflectionHelpers.setStaticField(MailUtil.class, "sMailerType", mailerType);
		MailUtil.create(mActivity).subject("件名").body("本文").to("a@x.jp").to("b@x.jp").cc("c@x.jp").bcc("d@x.jp")
				.chooser(chooser).chooserTitle("送信").send();
		// getNextStartedActivity takes the intent off the shadow's queue, so each send must be
		// read right after it is made.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	@Test
	public void mailIsSentThroughAChooser() {
		Intent chooser = send(-1, true); // no r2mail.properties: type 0, extras and URI
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("送信", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The real mail intent is wrapped inside the chooser.
		Intent i = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals(URI, i.getData().toString());
		assertEquals("件名", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("本文", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailerTypeChoosesExtrasOrUri() {
		Intent extra = send(1, false);
		// With type 1, the data is a bare mailto:, and to, cc and bcc go in string-array extras.
		assertEquals("mailto:", extra.getData().toString());
		assertArrayEquals(new String[] { "a@x.jp", "b@x.jp" }, extra.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "c@x.jp" }, extra.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "d@x.jp" }, extra.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("本文", extra.getStringExtra(Intent.EXTRA_TEXT));
		Intent uri = send(2, false);
		assertEquals(URI, uri.getData().toString());
		// With type 2, everything is in the URI and the intent has no extras at all.
		assertNull(uri.getExtras());
	}

	@Test
	public void voiceButtonStartsRecognitionAndResultIsRead() {
		Button b = new Button(mActivity);
		b.setId(7);
		mActivity.setContentView(b);
		final ArrayList<Exception> errors = new ArrayList<Exception>();
		// The helper finds the button by id 7 in the activity's content view, which is why
		// setContentView runs first.
		VoiceUtil.setVoiceRecognition(mActivity, 7, android.R.string.search_go, new VoiceUtil.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				errors.add(e);
			}
		});
		b.performClick();
		IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(mActivity.getString(android.R.string.search_go), started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("こんにちは")));
		// Only a RESULT_OK for the helper's own request code yields the list. A cancel or another
		// code gives null, as at 693 and 694.
		assertEquals(Arrays.asList("こんにちは"), VoiceUtil.getRecognizedTextList(started.requestCode, Activity.RESULT_OK, data));
		assertNull(VoiceUtil.getRecognizedTextList(started.requestCode, Activity.RESULT_CANCELED, data));
		assertNull(VoiceUtil.getRecognizedTextList(started.requestCode + 1, Activity.RESULT_OK, data));
		// Checking activities makes starting an intent that nothing handles throw
		// ActivityNotFoundException. The helper passes that exception to the listener instead of
		// throwing.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		b.performClick();
		assertEquals(ActivityNotFoundException.class, errors.get(0).getClass());
	}
}
