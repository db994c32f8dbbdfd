/*
 * Runs the splash screen so it writes the default skins into the skin table, then checks each row
 * against the default skin list in order and reads its resources back, including the fallback to
 * default1 for absent sections and unknown ids. It ends by overwriting, deleting and re-inserting
 * one row to show that the stored properties drive the date grid mode.
 */
package jp.co.solnevan.mtl.cameranalbum.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.SkinResourceData;
import jp.co.solnevan.mtl.cameranalbum.android.constant.SkinConst;
import jp.co.solnevan.mtl.cameranalbum.android.ds.dao.SkinDao;
import jp.co.solnevan.mtl.cameranalbum.android.ds.entity.SkinDbData;
import jp.co.solnevan.mtl.cameranalbum.android.util.SkinUtil;

/** The default skins the splash puts in the DB, read back through SkinResourceData. */
@RunWith(AppTestRunner.class)
public class SkinsTest {

    @Test
    public void defaultSkinsReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup().get().onWindowFocusChanged(true);
        // Polls up to 100 times, draining the main looper and sleeping 50 ms each time, so about
        // five seconds at most, until the table holds as many rows as the default list; the size
        // assert below reports a timeout.
        for (int i = 0; i < 100 && SkinDao.getRowCnt(context) < SkinConst.DEFAULT_SKINS.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<SkinDbData> skins = SkinDao.getSkinDataList(context);
        assertEquals(SkinConst.DEFAULT_SKINS.length, skins.size());
        for (int i = 0; i < skins.size(); i++) {
            String id = SkinConst.DEFAULT_SKINS[i][0];
            // Row i must carry the id of entry i in the default list, so the DB order matches the
            // constant's order.
            assertEquals(id, skins.get(i).getSkinId());     // in sort order
            assertTrue(SkinUtil.isLocalSkin(context, id));
            SkinResourceData data = SkinUtil.getResData(context, id);
            assertEquals(id, data.getId());
            assertNotNull(id, SkinUtil.getLocaleStr(context, data.getName()));
            // the sections a skin leaves out come from default1
            assertNotNull(id, data.getTab().getText_active_color());
            assertNotNull(id, data.getOptions().getGrid_cell_icon_tint());
            assertNotNull(id, SkinUtil.getBitmap(context, id, SkinConst.PREVIEW));
            assertNotNull(id, SkinUtil.getBitmap(context, id, SkinConst.TAB_ICON_MORE));
            // Only default2 is expected to use the date grid mode.
            assertEquals(id, id.equals("default2"), SkinUtil.isDateGridMode(context, id));
        }
        // An id with no row resolves to default1's data and still yields a tab icon bitmap.
        assertEquals("default1", SkinUtil.getResData(context, "nothing").getId());
        assertNotNull(SkinUtil.getBitmap(context, "nothing", SkinConst.TAB_ICON_MORE));

        // a skin's row changed, removed and put back as it was
        SkinDbData picnic = SkinDao.getSkinData(context, "picnic");
        // Replacing picnic's stored JSON with one that sets date_grid_mode true flips the mode
        // read through SkinUtil.
        SkinDao.updateProperties(context, "picnic", "{\"id\":\"picnic\",\"photos\":{\"date_grid_mode\":true}}");
        assertTrue(SkinUtil.isDateGridMode(context, "picnic"));
        assertTrue(SkinDao.delete(context, "picnic"));
        assertEquals(skins.size() - 1, SkinDao.getRowCnt(context));
        // Re-inserting the row saved at the start restores its original properties, so the mode
        // reads false again and the count returns to the full list.
        assertTrue(SkinDao.insertUpdate(context, picnic));
        assertFalse(SkinUtil.isDateGridMode(context, "picnic"));
        assertEquals(skins.size(), SkinDao.getRowCnt(context));
    }
}
