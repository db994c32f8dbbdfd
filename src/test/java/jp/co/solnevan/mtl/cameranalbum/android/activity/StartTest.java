/*
 * Checks the launcher splash: each start must open home and finish the splash. The first start,
 * with the connecting-media flag set, must index the photos on the card and load the default
 * skins; a later start must skip the scan. Each test runs against its own server from TestDevice.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.constant.SkinConst;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class StartTest {

    private StandInServer server;
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    /** Starts the launcher splash; returns it once it has opened home. */
    private SplashActivity startSplash() {
        // Focus is given by hand because Robolectric's setup stops short of it, and the splash is
        // expected to move on only after that.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = TestDevice.nextActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void firstStartScansAndOpensHome() throws Exception {
        // The flag marks the first start; it must be cleared once the scan is done.
        SharedPreferencesHelper.setConnectingdMedia(context, true);
        List<String> photos = TestDevice.putPhotos("DCIM/Camera", 3);

        startSplash();

        assertFalse(SharedPreferencesHelper.getConnectingdMedia(context));
        String cid = SharedPreferencesHelper.getSdCardCID(context);
        for (String path : photos) {
            // Each photo must have a database row under the card ID the app stored.
            assertNotNull(path, DaoImageFile.getImage(context, path, cid));
        }
        // Every default skin gets exactly one row.
        assertEquals(SkinConst.DEFAULT_SKINS.length, SkinDao.getRowCnt(context));
        assertNotNull(SkinDao.getSkinData(context, "default1"));
        assertNotNull(SkinDao.getSkinData(context, "default2"));
    }

    @Test
    public void laterStartSkipsTheScan() throws Exception {
        startSplash();
        // the trash is scanned only on the first start
        File trashed = new File(Const.TRASH_FOLDER_PATH, "old.jpg");
        // Written between the two starts, so only a scan on the second start could index it.
        TestDevice.writeJpeg(trashed);

        SplashActivity splash = startSplash();

        // The second start shows no dialog and leaves the new trash photo out of the database.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertNull(DaoImageFile.getImage(context, trashed.getPath(), SharedPreferencesHelper.getSdCardCID(context)));
    }
}
