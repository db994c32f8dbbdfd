/*
 * Searches for album images and records them in the database on a worker thread, then marks the
 * album tabs for reload if anything new was found. doInBackground ORs together the results of the
 * optional secure-storage search and the album search. onPostExecute turns a true result into two
 * shared-preference reload flags.
 */
package jp.co.solnevan.mtl.cameranalbum.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import jp.co.solnevan.mtl.cameranalbum.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.CommonUtils;
import jp.co.solnevan.mtl.cameranalbum.android.util.ImageManager;

public class SearchAlbumImageInsertToDbTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private boolean canSearchSecurity = false;

    public SearchAlbumImageInsertToDbTask(Context context, boolean canSearchSecurity) {
        this.mContext = context;
        this.canSearchSecurity = canSearchSecurity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The folder-image search is skipped when the task is started with the splash screen as
        // its context.
        if (!(mContext instanceof SplashActivity)) {
            ImageManager.searchDbFolderImage(mContext, 1);
        }

        boolean hasNewAlbum = false;

        if (canSearchSecurity) {
            for (String storage : CommonUtils.getStorageDirs()) {
                // |= does not short-circuit, so every storage directory is still searched after
                // one of them reports a new album.
                hasNewAlbum |= ImageManager.searchSecurityImage(mContext, storage, false);
            }
        }

        hasNewAlbum |= ImageManager.searchAlbumImageInsertToDb(mContext);

        return hasNewAlbum;
    }

    @Override
    protected void onPostExecute(Boolean hasNewAlbum) {
        super.onPostExecute(hasNewAlbum);

        // Only raises the flags; a false result leaves any flags already set as they are.
        if (hasNewAlbum) {
            SharedPreferencesHelper.setChangeTabReloadAllAlbum(mContext, true);
            SharedPreferencesHelper.setChangeTabReloadMyAlbum(mContext, true);
        }
    }

    @SuppressLint("NewApi")
    public void doExecute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }
}
