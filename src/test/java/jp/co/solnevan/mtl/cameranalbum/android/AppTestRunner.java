package jp.co.solnevan.mtl.cameranalbum.android;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import jp.co.solnevan.mtl.cameranalbum.android.ds.db.DBOpenHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;

/**
 * Robolectric runner that loads org.apache.http.* from the test classpath (httpclient 4.5 /
 * httpcore 4.4) instead of the old copies inside android-all, and starts each test from a clean app:
 * it forgets what an earlier test left in the app's statics (its database helper, preferences, lock mode)
 * and folders.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric's class loader leaves these packages to the parent, so the test classpath's
        // httpclient and httpcore are used.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // CleanApp's beforeTest runs before each test.
        return CleanApp.class;
    }

    public static class CleanApp extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            try {
                // The fields are found by name. Renaming one makes every test fail here with
                // IllegalStateException.
                for (Field field : new Field[] { DBOpenHelper.class.getDeclaredField("helper"),
                        SharedPreferencesHelper.class.getDeclaredField("prefs"),
                        SharedPreferencesHelper.class.getDeclaredField("editor") }) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            AppData.setTimeOutMode(0);
            // Const's paths were fixed by the first test's storage: empty them
            delete(new File(Const.ALBUM_FOLDER_PATH));
            // The folders are emptied on disk, not just forgotten.
            delete(new File(Const.APP_FOLDER_PATH));
            super.beforeTest(method);
        }

        /**
         * Depth-first, because File.delete removes only empty folders. A missing path lists as
         * null and its failed delete is ignored.
         */
        private static void delete(File file) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                delete(files[i]);
            }
            file.delete();
        }
    }
}
