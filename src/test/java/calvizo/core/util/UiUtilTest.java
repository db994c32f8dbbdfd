package calvizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import calvizo.core.view.TestAttrs;
import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** ViewUtil, SpinnerUtil, DialogUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class UiUtilTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void attributesAreLiteralsOrResourceReferences() throws Exception {
		AttributeSet a = TestAttrs.of("n", 12, "num", "@" + android.R.integer.config_shortAnimTime, "s", "文字",
				"ref", "@" + android.R.string.ok, "dim", "@" + android.R.dimen.app_icon_size, "f", 2.5f, "b", true);
		Resources r = mActivity.getResources();
		assertEquals(12, ViewUtil.getAttributeInteger(r, a, null, "n", -1));
		assertEquals(r.getInteger(android.R.integer.config_shortAnimTime), ViewUtil.getAttributeInteger(r, a, null, "num", -1));
		assertEquals(-1, ViewUtil.getAttributeInteger(r, a, null, "none", -1));
		assertEquals("文字", ViewUtil.getAttributeString(r, a, null, "s"));
		assertEquals(r.getString(android.R.string.ok), ViewUtil.getAttributeText(r, a, null, "ref").toString());
		assertEquals(r.getDimensionPixelSize(android.R.dimen.app_icon_size),
				ViewUtil.getAttributeDimensionPixelSize(r, a, null, "dim", 0));
		assertEquals(2.5f, ViewUtil.getAttributeDimension(r, a, null, "f", 0), 0);
		assertTrue(ViewUtil.getAttributeBoolean(r, a, null, "b", false));
	}

	@Test
	public void spinnerShowsValuesAndSelectsTheGivenOne() {
		Spinner sp = new Spinner(mActivity);
		List<KeyValue<Integer, String>> items = KeyValueUtil.<Integer, String> list()
				.add(1, "東京").add(2, "大阪").add(3, "福岡").get();
		SpinnerUtil.init(mActivity, sp, items, "大阪");
		assertEquals(1, sp.getSelectedItemPosition());
		assertEquals("大阪", sp.getSelectedItem().toString());
		SpinnerUtil.init(mActivity, sp, items, 2);
		assertEquals(3, sp.getAdapter().getCount());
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
		AlertDialog d = DialogUtil.createConfirmDialog(mActivity, android.R.string.dialog_alert_title,
				android.R.string.httpErrorBadUrl, click, click).show();
		assertEquals(mActivity.getString(android.R.string.httpErrorBadUrl), shadowOf(d).getMessage().toString());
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
		p.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, 0), calls);
	}
}
