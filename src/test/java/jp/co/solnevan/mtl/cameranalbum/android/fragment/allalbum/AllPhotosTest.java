/*
 * Drives the all-photos tab end to end: photos are written to album folders with set dates, and
 * the app is started through its splash scan. The tests then tap through the date list, the month
 * calendar, the drag scrollbar, photo selection with move and copy, and the passcode-locked view.
 * Loading is asynchronous, so each step relies on the Photos helpers to drain the main looper and
 * poll until a condition holds. Preferences and folders are set up before the screens that read
 * them are opened.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageButton;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogSelectListMode;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

@RunWith(AppTestRunner.class)
public class AllPhotosTest {

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void browsesByDateAndByCalendar() throws Exception {
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        Photos.put("Trip", "b.jpg", "2026-03-05 11:00");
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        HomeActivity home = Photos.startHome();
        ListView list = Photos.allPhotos(home);

        // 日付順: 日ごとのリボンと写真
        assertEquals(2 + 2, list.getAdapter().getCount());
        assertEquals(3, Photos.cells(list, R.id.album_folder_item_image_img_mask_imagebutton).size());
        assertEquals(2, Photos.cells(list, R.id.album_folder_row_ribbon_date_textview).size());
        // en-US (M/d/yy): 月/日
        assertEquals("03/05 THU", ((TextView) Photos.cells(list, R.id.album_folder_row_ribbon_date_textview).get(0)).getText().toString());

        // メニュー → 表示タイプ → 月別: 最後の月のカレンダーと最後の日の写真
        Photos.menu(home, R.id.common_navigation_bar_menu_imagebutton, R.id.allalbum_popup_listmode_button);
        // The view with id 2 inside the list-mode dialog is tapped; the list then reloads to a
        // single row, the last day's photo, under the calendar.
        Photos.dialog(home, DialogSelectListMode.class).getDialog().findViewById(2).performClick();
        Photos.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView year = (TextView) home.findViewById(R.id.album_folder_calendar_year_textview);
        // The calendar opens on April 2026, the month of the newest photo, c.jpg.
        assertEquals("2026/4", year.getText().toString());
        assertEquals(1, Photos.cells(list, R.id.album_folder_item_image_img_mask_imagebutton).size());

        // 前の月へめくり、写真のある5日を押す
        ViewPager pager = (ViewPager) home.findViewById(R.id.album_folder_calendar_viewpager);
        // Page 0 is the earlier month, March; the smooth scroll only advances while the test pumps
        // frames.
        pager.setCurrentItem(0, true);
        for (int i = 0; i < 60; i++) {
            // 描画フレームのスクロール
            pager.computeScroll();
            // Sixty 16 ms steps give the scroll animation about a second of looper time to settle.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        Photos.waitFor(() -> "2026/3".equals(year.getText().toString()));
        // After the month changes, the list stays empty until a day is chosen.
        assertEquals(0, list.getAdapter().getCount());
        // On the page tagged 0, the image button of the first day cell whose text contains 5 opens
        // that day's photos, a.jpg and b.jpg.
        Photos.cell((ViewGroup) pager.findViewWithTag(0), R.id.calendar_view_day_textview, "5",
                R.id.calendar_view_image_imagebutton).performClick();
        assertEquals(2, Photos.cells(list, R.id.album_folder_item_image_img_mask_imagebutton).size());
    }

    @Test
    public void dragScrollbarJumpsToDate() throws Exception {
        // Two photos on the 1st and 15th of each month from January to June 2025; single-digit
        // months keep the 2025-0m form valid.
        for (int m = 1; m <= 6; m++) {
            Photos.put("Year", m + "a.jpg", "2025-0" + m + "-01 10:00");
            Photos.put("Year", m + "b.jpg", "2025-0" + m + "-15 10:00");
        }
        ListView list = Photos.allPhotos(Photos.startHome());
        View bar = ((View) list.getParent()).findViewById(R.id.album_folder_dragscrollbarview);
        // The scrollbar only becomes visible after loading, so the test waits for it before
        // touching.
        Photos.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        TextView balloon = (TextView) ((View) list.getParent()).findViewById(R.id.album_folder_scorllbar_balloon_textview);

        // 最新の写真から表示。つまみを上端へ: 最初の月、下端へ: 最後の月へ移動
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        // A touch at y 0 puts the thumb at the top, so the balloon shows the first month and the
        // list jumps to row 0.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals("2025/01", balloon.getText().toString());
        assertEquals(0, list.getFirstVisiblePosition());
        // Moving to the bar's full height selects the last month, June.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight());
        assertEquals("2025/06", balloon.getText().toString());
        // Releasing at the bottom leaves the list on its last row.
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight());
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
    }

    @Test
    public void selectsPhotosAndAddsThemToAnExistingOrANewAlbum() throws Exception {
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        Photos.put("Trip", "b.jpg", "2026-03-05 11:00");
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        Photos.put("Best", "d.jpg", "2025-01-01 09:00");
        HomeActivity home = Photos.startHome();
        // 日付をグリッドで表示するスキン
        SharedPreferencesHelper.setCurrentSkin(home, "default2");
        Activity select = Photos.selectPhotos(home);
        ListView list = Photos.list(select);
        TextView title = (TextView) select.findViewById(R.id.common_navigation_bar_title_textview);

        // 未選択では移動しない。1枚(4/10)、日付(3/5)、もう一度日付で外して戻す
        select.findViewById(R.id.select_photo_move_button).performClick();
        Photos.dialog((FragmentActivity) select, DialogIconMessageButton.class).dismiss();
        // Photos run oldest first (d, a, b, c), so checkbox 3 is c.jpg from 4/10 and the count
        // becomes 1.
        Photos.cells(list, R.id.album_folder_item_image_img_checkbox_imagebutton).get(3).performClick();
        assertEquals(select.getString(R.string.shared_photoselectioncount_format, 1), title.getText().toString());
        // Tapping the 3/5 date cell adds a.jpg and b.jpg, giving 3.
        day(list).performClick();
        assertEquals(select.getString(R.string.shared_photoselectioncount_format, 3), title.getText().toString());
        // A second tap clears the date and a third selects it again, leaving a, b and c chosen.
        day(list).performClick();
        day(list).performClick();

        // 既存のアルバムへ移動
        select.findViewById(R.id.select_photo_move_button).performClick();
        // Photos.next builds the album list that the move button started; tapping Best's cell
        // opens the confirmation screen.
        Activity albums = Photos.next(select);
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, "Best",
                R.id.list_thumbnail_mask_button).performClick();
        Activity conform = Photos.next(albums);
        conform.findViewById(R.id.album_conform_done_button).performClick();
        // Best already had d.jpg, so moving three more makes four, and Trip is left empty.
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(conform, Const.ALBUM_FOLDER_PATH + "/Best").size() == 4);
        assertEquals(0, ImageManager.searchFolderImageDb(conform, Const.ALBUM_FOLDER_PATH + "/Trip").size());

        // 全てを新しいアルバムへコピー
        select = Photos.selectPhotos(home);
        Photos.list(select);
        // Select all now picks all four photos, which sit in Best after the move.
        select.findViewById(R.id.album_folder_selectall_button).performClick();
        select.findViewById(R.id.select_photo_move_button).performClick();
        albums = Photos.next(select);
        // The mask button carries the add-album label itself, so it is both the matched text view
        // and the button returned.
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_mask_button,
                albums.getString(R.string.basealbumgridcontroller_label_addalbum), R.id.list_thumbnail_mask_button).performClick();
        Activity name = Photos.next(albums);
        ((EditText) name.findViewById(R.id.add_album_name_edittext)).setText("New");
        name.findViewById(R.id.add_album_name_next_button).performClick();
        Activity copy = Photos.next(name);
        ((CheckBox) copy.findViewById(R.id.album_conform_copy_checkbox)).setChecked(true);
        copy.findViewById(R.id.album_conform_done_button).performClick();
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(copy, Const.ALBUM_FOLDER_PATH + "/New").size() == 4);
        assertEquals(4, ImageManager.searchFolderImageDb(copy, Const.ALBUM_FOLDER_PATH + "/Best").size());
    }

    @Test
    public void lockedPhotosShowOnlyAfterThePasscode() throws Exception {
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        // The Secret photo's name carries a suffix; the list below counts only a.jpg.
        Photos.put("Secret", "s.jpg_cameran_security_image", "2026-02-01 10:00");
        HomeActivity home = Photos.startHome();
        // The passcode is stored before the locked view is requested, so the passcode screen has a
        // code to check against.
        home.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE).edit().putString("CameranPrefsPassCode", "1234").commit();
        ListView list = Photos.allPhotos(home);
        assertEquals(1, Photos.cells(list, R.id.album_folder_item_image_img_mask_imagebutton).size());

        // ドロップダウン → ロックアルバム → パスコード
        Photos.menu(home, R.id.common_navigation_bar_dropdown_imagebutton, R.id.allalbum_popup_drop_security_button);
        // The drop-down item starts the passcode screen for a result; Robolectric only records the
        // start, so the test builds that activity from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Activity passcode = Robolectric.buildActivity(PassCodeActivity.class, started.intent).setup().get();
        EditText code = (EditText) passcode.findViewById(R.id.passcode_edittext);
        // A wrong code leaves the screen open; the right one sets RESULT_OK on text entry alone,
        // with no button tap.
        code.setText("0000");
        assertFalse(passcode.isFinishing());
        code.setText("1234");
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        // The result is handed back to home by hand, since Robolectric does not deliver it between
        // these activities.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);

        // The locked view shows two rows, a date ribbon and the locked photo's row, with one photo
        // cell, under the locked-albums title.
        Photos.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, Photos.cells(list, R.id.album_folder_item_image_img_mask_imagebutton).size());
        assertEquals(home.getString(R.string.allphotoscontroller_title_lockedalbums),
                ((TextView) home.findViewById(R.id.common_navigation_bar_title_textview)).getText().toString());
    }

    /** The date cell of 2026-03-05 */
    private static View day(ListView list) {
        // Matches the grid date text containing 03/05 and returns the checkbox from the same
        // parent.
        return Photos.cell(list, R.id.album_folder_item_grid_img_ymd_date_textview, "03/05",
                R.id.album_folder_item_grid_img_checkbox_imagebutton);
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are 0 and x is fixed at 10; the looper is drained so the list
        // reacts before the next assert.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        Photos.idle();
    }
}
