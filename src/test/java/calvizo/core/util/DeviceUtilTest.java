package calvizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;

/** FeatureUtil, MemoryInfoUtil */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DeviceUtilTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void featuresAreAskedOnceExceptMicrophone() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FeatureUtil.class, "cache")).clear();
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		pm.setSystemFeature("android.hardware.nfc", true);
		pm.setSystemFeature("android.hardware.camera.front", false);
		assertTrue(FeatureUtil.hasNFC(mApp));
		assertFalse(FeatureUtil.hasCameraFront(mApp));
		pm.setSystemFeature("android.hardware.nfc", false);
		assertTrue(FeatureUtil.hasNFC(mApp));
		pm.setSystemFeature("android.hardware.microphone", false);
		assertFalse(FeatureUtil.hasMicrophone(mApp));
		pm.setSystemFeature("android.hardware.microphone", true);
		assertTrue(FeatureUtil.hasMicrophone(mApp));
	}

	@Test
	public void systemMemoryComesFromActivityManager() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 3000;
		mi.threshold = 1000;
		mi.lowMemory = true;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		MemoryInfoUtil.init(mApp);
		assertEquals(3000, MemoryInfoUtil.getSystemFree());
		assertEquals(2000, MemoryInfoUtil.getRemainsToSystemThreshold());
		assertTrue(MemoryInfoUtil.isSystemLowMemory());
		assertTrue(MemoryInfoUtil.getSystemTotal() > 3000);
		assertEquals(MemoryInfoUtil.getSystemTotal() - 3000, MemoryInfoUtil.getSystemUsed());
	}
}
