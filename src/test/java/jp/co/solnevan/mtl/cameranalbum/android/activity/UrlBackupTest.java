/*
 * Drives the URL backup screens end to end against a local server that TestDevice starts before
 * each test and stops after it. conform checks the albums Trip and Home, creating them when
 * missing, types a password and taps next. backup then waits for the confirm screen to start the
 * result screen and opens it, so most tests begin from a finished backup. The server's recorded
 * backups, the saved backup JSON in shared preferences and the cameranalbum.server system property
 * are what the tests inspect or switch. The property is pointed at an unreachable server to test
 * failure and set back afterwards.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.click;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.dialog;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.open;
import static jp.co.solnevan.mtl.cameranalbum.android.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import jp.co.solnevan.mtl.cameranalbum.android.AppTestRunner;
import jp.co.solnevan.mtl.cameranalbum.android.TestDevice;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupConformActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupReceiveActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersOptionUrlBackupResultActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DaoImageFile;
import jp.co.solnevan.mtl.cameranalbum.android.ds.DbAddedAlbum;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;
import jp.co.solnevan.mtl.cameranalbum.android.util.Const;
import jp.co.solnevan.mtl.standin.BackupApi;
import jp.co.solnevan.mtl.standin.StandInServer;

@RunWith(AppTestRunner.class)
public class UrlBackupTest {

    /**
     * Positive-button ids of two dialog layouts, used both to tell which dialog is showing and to
     * press it.
     */
    private static final int OK = R.id.dialog_icon_message_button_positive_button;
    private static final int DONE = R.id.dialog_thumbnail_title_message_button_positive_button;

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.startServer();
        context = RuntimeEnvironment.getApplication();
        // Starts each test with no saved backup, which the list screen and the cancel test rely
        // on.
        SharedPreferencesHelper.setUrlBackupJson(context, "");
    }

    @After
    public void tearDown() {
        TestDevice.stopServer(server);
    }

    @Test
    public void backsUpChosenAlbumsAndShowsTheUrl() throws Exception {
        Activity result = backup("pw");
        BackupApi.Backup backup = server.backup.getBackups().get(0);
        assertTrue(backup.finished);
        assertEquals(2, backup.albums.size());
        BackupApi.Album trip = null;
        // Keeps the album whose albumName is Trip; other albums leave trip as it was, and with
        // none it stays null and the next line throws.
        for (BackupApi.Album album : backup.albums.values()) {
            trip = album.params.get("albumName").equals("Trip") ? album : trip;
        }
        assertEquals(2, trip.photos.size());
        // The cover param counts photos from 1, so a cover of 2 selects index 1, whose comment is
        // c2.
        assertEquals("c2", trip.photos.get(Integer.parseInt(trip.params.get("cover")) - 1).get("comment"));
        String url = "cameranalbum://urlbackup?key=" + backup.backupId;
        assertEquals(url, text(result, R.id.url_backup_result_share_url_edittext));
        assertEquals("pw", text(result, R.id.url_backup_result_keyword_text_edittext));

        // Sharing is expected to open a chooser around a send intent and to copy the same
        // formatted URL-and-keyword text to the clipboard.
        result.findViewById(R.id.url_backup_result_share_button).performClick();
        String share = context.getString(R.string.backupurlcompletioncontroller_share_text_format, url, "pw");
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(share, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resultCountsThePhotosThatCouldNotBeRead() throws Exception {
        // Trip is made here first, so conform finds it and does not recreate it, and the broken
        // second photo survives.
        String trip = Screens.album(context, "Trip", 2);
        Files.write(new File(trip, "p2.jpg").toPath(), "not an image".getBytes());
        // With invalid data disallowed, decoding the text file as an image fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity result = backup("pw");
        // The one unreadable photo is expected to be counted in the result hint.
        assertTrue(text(result, R.id.url_backup_result_hint_textview).endsWith(
                context.getString(R.string.urlshare_confirm_complete_message_format, 1)));
    }

    @Test
    public void listsTheBackupAndDeletesIt() throws Exception {
        backup("pw");
        String first = server.backup.getBackups().get(0).backupId;
        // The second backup is expected to replace the first on the server, leaving one backup
        // with a new id.
        backup("pw2");
        assertEquals(1, server.backup.getBackups().size());
        assertFalse(first.equals(server.backup.getBackups().get(0).backupId));

        OthersOptionUrlBackupActivity list = open(OthersOptionUrlBackupActivity.class,
                new Intent("android.intent.action.VIEW").setClass(context, OthersOptionUrlBackupActivity.class));
        View saved = list.findViewById(R.id.others_option_url_backup_saved_relativelayout);
        assertEquals(View.VISIBLE, saved.getVisibility());
        // Trip's 2 photos plus Home's 1.
        assertEquals("3 photos", text(list, R.id.others_option_url_backup_saved_count_textview));
        assertEquals("cameranalbum://urlbackup?key=" + server.backup.getBackups().get(0).backupId,
                text(list, R.id.others_option_url_backup_saved_url_button));
        // the delete request out of reach keeps the backup and says so
        System.setProperty("cameranalbum.server", "http://127.0.0.1:1");
        // With the server unreachable, delete, DONE and then the error dialog's button are
        // expected to leave the saved entry shown and the preference filled.
        list.findViewById(R.id.others_option_url_backup_saved_delete_button).performClick();
        click(list, DONE);
        click(list, R.id.dialog_icon_message_button_positive_button);
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertFalse(SharedPreferencesHelper.getUrlBackupJson(context).isEmpty());
        // Points the app back at the running server for the rest of the test.
        System.setProperty("cameranalbum.server", server.getBaseUrl());

        list.findViewById(R.id.others_option_url_backup_saved_delete_button).performClick();
        click(list, DONE);
        // The delete finishes off the main thread, so the test waits for the row to hide before
        // checking the server and the preference.
        waitFor(() -> saved.getVisibility() == View.GONE);
        assertTrue(server.backup.getBackups().isEmpty());
        assertEquals("", SharedPreferencesHelper.getUrlBackupJson(context));
    }

    @Test
    public void restoresAlbumsFromTheLink() throws Exception {
        backup("pw");
        String url = "cameranalbum://urlbackup?key=" + server.backup.getBackups().get(0).backupId;
        // The link screen is expected to finish at once; the next screen opened is expected to
        // start the receive screen for result, opened here from that intent.
        Activity link = open(OthersOptionUrlBackupReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        assertTrue(link.isFinishing());
        Activity any = open(OthersOptionUrlBackupActivity.class, null);
        OthersOptionUrlBackupReceiveActivity receive = open(OthersOptionUrlBackupReceiveActivity.class,
                shadowOf(any).getNextStartedActivityForResult().intent);
        // Baseline, so the later counts see only albums added by the receive.
        int albums = DaoAddedAlbum.getRecordCount(context, "");

        EditText password = (EditText) receive.findViewById(R.id.url_backup_receive_password_edittext);
        password.setText("wrong");
        receive.findViewById(R.id.url_backup_receive_recevie_button).performClick();
        // Waits until the dialog shows the wrong-password string, as it may appear before its
        // message is set.
        waitFor(() -> dialog(receive, OK) != null && context.getString(R.string.backupurlrecoverycontroller_error_wrongpassword)
                .equals(text(dialog(receive, OK).findViewById(R.id.dialog_icon_message_button_message_textview))));
        assertEquals(albums, DaoAddedAlbum.getRecordCount(context, ""));
        click(receive, OK);

        password.setText("pw");
        receive.findViewById(R.id.url_backup_receive_recevie_button).performClick();
        waitFor(() -> dialog(receive, DONE) != null);
        List<DbAddedAlbum> all = DaoAddedAlbum.getAllAlbum(context, "");
        // The two restored albums are expected at the end of the list.
        assertEquals(albums + 2, all.size());
        for (DbAddedAlbum album : all.subList(albums, albums + 2)) {
            // Restored folders are expected to be named Trip or Home followed by a parenthesised
            // suffix.
            boolean trip = album.folderPath.startsWith(Const.ALBUM_FOLDER_PATH + "/Trip(");
            assertTrue(trip || album.folderPath.startsWith(Const.ALBUM_FOLDER_PATH + "/Home("));
            // Trip restores with 2 files and its second photo as thumbnail, Home with 1.
            assertEquals(trip ? 2 : 1, new File(album.folderPath).listFiles().length);
            assertEquals(trip ? "c2" : "c1", DaoImageFile.getImage(context, album.thumbnailPath, "").fileComment);
        }
        click(receive, DONE);
        assertTrue(receive.isFinishing());
    }

    @Test
    public void cancelledBackupIsNeverFinished() throws Exception {
        // Taken before the flow to prove that a cancelled backup leaves it unchanged.
        String saved = SharedPreferencesHelper.getUrlBackupJson(context);
        OthersOptionUrlBackupConformActivity conform = conform("pw");
        // Shows the dialog that next opened right away, so its positive button can be pressed.
        conform.getSupportFragmentManager().executePendingTransactions();
        dialog(conform, OK).findViewById(OK).performClick();
        // Waits until the server has created the backup, then idles 20 more rounds so any further
        // work gets to run before the checks.
        waitFor(() -> server.backup.getBackups().size() == 1);
        for (int i = 0; i < 20; i++) {
            Screens.idle();
        }
        BackupApi.Backup backup = server.backup.getBackups().get(0);
        // The cancelled backup is expected to stay unfinished and empty, with no result screen
        // started.
        assertFalse(backup.finished);
        assertTrue(backup.albums.isEmpty());
        assertNull(shadowOf(conform).getNextStartedActivityForResult());
        assertEquals(saved, SharedPreferencesHelper.getUrlBackupJson(context));
    }

    // ---- helpers

    /** Backs up the albums "Trip" (2 photos, cover the second) and "Home" (1) and opens the result screen. */
    private Activity backup(String password) throws Exception {
        OthersOptionUrlBackupConformActivity conform = conform(password);
        // A one-element array lets the lambda hand out the found intent, as lambdas capture only
        // effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(conform).getNextStartedActivityForResult()) != null);
        return open(OthersOptionUrlBackupResultActivity.class, next[0].intent);
    }

    /** The confirm screen as the album list opens it for the chosen albums, the password typed and next tapped. */
    private OthersOptionUrlBackupConformActivity conform(String password) throws Exception {
        AppData appData = (AppData) context;
        // The checked list lives on the application object, so entries from an earlier call in the
        // same test are dropped.
        appData.clearCheckedAlbumList();
        for (String name : new String[] {"Trip", "Home"}) {
            File folder = new File(Const.ALBUM_FOLDER_PATH, name);
            int n = name.equals("Trip") ? 2 : 1;
            // Creates an album only when its folder is not yet in the database, so a second
            // backup, or an album set up by the test, reuses it.
            if (DaoAddedAlbum.getAlbum(context, "", folder.getPath()) == null) {
                Screens.album(context, name, n);
            }
            // Names the folder path, album name and photo count to back up.
            appData.addCheckedAlbumList(new AlbumListData(folder.getPath(), null, name, n, 0));
        }
        OthersOptionUrlBackupConformActivity conform = open(OthersOptionUrlBackupConformActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(context, OthersOptionUrlBackupConformActivity.class));
        ((EditText) conform.findViewById(R.id.url_backup_conform_password_edittext)).setText(password);
        // Callers wait for the outcome, which arrives after this returns.
        conform.findViewById(R.id.url_backup_conform_next_button).performClick();
        return conform;
    }

    /**
     * Both text helpers cast to TextView and throw ClassCastException for any other view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
