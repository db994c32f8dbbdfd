/*
 * Drives the album screens to check how photos go into the trash and leave it. One test deletes
 * one of two photos kept in different albums. The other restores one of two trashed photos into
 * Home, then deletes the rest for good after the confirm dialog. Each step's screen is taken with
 * Photos.next, and each file or database change is awaited with Photos.waitFor before it is
 * asserted.
 */
package jp.co.solnevan.mtl.cameranalbum.android.fragment.allalbum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.HomeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ui.DialogIconMessageOkCancel;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

@RunWith(AppTestRunner.class)
public class TrashTest {

    @Test
    public void deletesSelectedPhotosToTheTrash() throws Exception {
        Photos.put("Trip", "a.jpg", "2026-03-05 10:00");
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        Activity select = Photos.selectPhotos(Photos.startHome());
        // Ticks the checkbox of the first grid cell only; the assertions below show this is a.jpg
        // from Trip, since Home still holds its one photo afterwards.
        Photos.cells(Photos.list(select), R.id.album_folder_item_image_img_checkbox_imagebutton).get(0).performClick();
        select.findViewById(R.id.select_photo_delete_button).performClick();
        Activity conform = Photos.next(select);
        conform.findViewById(R.id.album_conform_done_button).performClick();

        // Polled rather than asserted at once, because the move may still be running after the
        // click returns; both the trash row and the file gone from Trip are required.
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(conform, Const.TRASH_FOLDER_PATH).size() == 1
                && !new File(Const.ALBUM_FOLDER_PATH, "Trip/a.jpg").exists());
        assertEquals(1, ImageManager.searchFolderImageDb(conform, Const.ALBUM_FOLDER_PATH + "/Home").size());
    }

    @Test
    public void trashRestoresPhotosAndDeletesThemForGood() throws Exception {
        Photos.put("Home", "c.jpg", "2026-04-10 09:00");
        File trash = new File(Const.TRASH_FOLDER_PATH);
        trash.mkdirs();
        Photos.put("../.cameranalbum/trash", "x.jpg", "2026-01-01 09:00");
        Photos.put("../.cameranalbum/trash", "y.jpg", "2026-01-02 09:00");
        HomeActivity home = Photos.startHome();
        home.findViewById(R.id.activity_home_footter_others_item).performClick();
        Photos.idle();
        home.findViewById(R.id.other_trash_imagebutton).performClick();
        Activity trashView = Photos.next(home);
        // One mask cell per trashed photo, x.jpg and y.jpg, so 2; c.jpg in Home is not listed
        // here.
        assertEquals(2, Photos.cells(Photos.list(trashView), R.id.album_folder_item_image_img_mask_imagebutton).size());

        // 復元: 1枚を選び、Homeアルバムへ
        Photos.menu(trashView, R.id.common_navigation_bar_menu_imagebutton, R.id.other_trash_popup_move_button);
        Activity move = Photos.next(trashView);
        Photos.cells(Photos.list(move), R.id.album_folder_item_image_img_checkbox_imagebutton).get(0).performClick();
        move.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        Activity albums = Photos.next(move);
        // The whole window is searched for the album cell whose name reads Home, and that cell's
        // mask button is clicked to choose it as the destination.
        Photos.cell((ViewGroup) albums.getWindow().getDecorView(), R.id.list_thumbnail_name_textview, "Home",
                R.id.list_thumbnail_mask_button).performClick();
        Activity conform = Photos.next(albums);
        conform.findViewById(R.id.album_conform_done_button).performClick();
        // Home goes from 1 (c.jpg) to 2 with the restored photo, while the trash keeps the other
        // one, so 1.
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(conform, Const.ALBUM_FOLDER_PATH + "/Home").size() == 2);
        assertEquals(1, ImageManager.searchFolderImageDb(conform, Const.TRASH_FOLDER_PATH).size());

        // 完全に削除: 全てを選び、確認して削除
        Photos.menu(trashView, R.id.common_navigation_bar_menu_imagebutton, R.id.other_trash_popup_del_button);
        Activity del = Photos.next(trashView);
        Photos.list(del);
        del.findViewById(R.id.album_folder_selectall_button).performClick();
        del.findViewById(R.id.common_navigation_bar_right_imagebutton).performClick();
        Photos.dialog((FragmentActivity) del, DialogIconMessageOkCancel.class).getDialog()
                .findViewById(R.id.dialog_icon_title_message_ok_cancel_positive_button).performClick();
        Photos.waitFor(() -> ImageManager.searchFolderImageDb(del, Const.TRASH_FOLDER_PATH).isEmpty());
        // The trash folder on disk must also be empty, so the files were removed and not only
        // their database rows.
        assertEquals(0, trash.list().length);
    }
}
