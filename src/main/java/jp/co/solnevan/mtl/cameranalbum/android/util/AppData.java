/*
 * Application subclass that keeps process-wide state shared between activities: the album list,
 * per-date thumbnail lists, sets of checked albums and images, pending trash moves, and one-off
 * values handed between screens. Thumbnails go through a two-level lookup: an in-memory LruCache
 * sized from available memory is checked first, then a DiskLruCache under the app cache directory,
 * both keyed by getDiskCacheKey. Moved files are queued as new-path to old-path pairs, and
 * scanNextFile and startMediaScanFile send one media-scanner broadcast per queued file. A static
 * timeout mode, together with a last-activity timestamp, decides when openSecurityTimeout launches
 * the passcode screen.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.solnevan.mtl.cameran.common.android.util.CipherUtil;
import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.activity.BaseFragmentActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.PassCodeActivity;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumFolderData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.myalbum.adapter.AlbumListData;
import jp.co.solnevan.mtl.cameranalbum.android.activity.others.OthersNotificationsActivity;
import jp.co.solnevan.mtl.cameranalbum.android.api.share.url.UrlAlbumListPageJsonData;
import jp.co.solnevan.mtl.cameranalbum.android.receiver.MediaScannerBroadcastReceiver;
import jp.co.solnevan.mtl.cameranalbum.android.task.GetStorageImageTask;
import jp.co.solnevan.mtl.cameranalbum.android.task.ScanNewFileTask;
import jp.co.solnevan.mtl.cameranalbum.android.util.diskcache.DiskLruCache;

import calvizo.sds.R2ExceptionHandler;

/**
 * Application class
 */
public class AppData extends Application {

    private int homeCurrentFragmentNum;
    /**
     * Stays null until setAlbumList or addAlbumList, and clearAlubmList sets it back to null, so
     * readers of getAlbumList must handle null.
     */
    private ArrayList<AlbumListData> alubumList = null;
    /**
     * LinkedHashMap keeps the date keys in insertion order, so iterating the map from
     * getThumbnailMap yields sections in the order they were added.
     */
    private Map<String, ArrayList<AlbumFolderData>> detailThumbnailMap = new LinkedHashMap<String, ArrayList<AlbumFolderData>>();
    private HashSet<AlbumListData> checkedAlbumList = new HashSet<AlbumListData>();
    private HashSet<AlbumFolderData> otherAppSelectImageList = new HashSet<AlbumFolderData>();
    private HashSet<AlbumFolderData> checkedImageList = new HashSet<AlbumFolderData>();
    private HashSet<AlbumFolderData> mDelToTrashFileImageList = new HashSet<AlbumFolderData>();
    private LruCache<String, Bitmap> mMemoryCache = null;
    private DiskLruCache mDiskCache = null;
    /**
     * Both values are passed to DiskLruCache.openCache: at most 256 items and 20 * 1024 * 1024 =
     * 20971520 bytes.
     */
    private static final int DISK_CACHE_ITEM_SIZE = 256;
    private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;
    private LruCache<String, Bitmap> lruCache = null;
    private String showBitmap = null;
    private String openAlbumPath = null;
    private UrlAlbumListPageJsonData.Albums sharedAlbum = null;
    private OthersNotificationsActivity.OthersNotificationData notificationData = null;
    private boolean isLoadThumbnail = true;
    private HashMap<String, GetStorageImageTask> mLoadStorageImageTaskMap = null;
    private boolean mIsLoadStorageImage = false;
    private Bitmap mBmpNoImage;
    private boolean isTapAble = true;
    private AlbumListData toAlbum;
    private String[] mChangeScanPath = null;
    private String mChangeScanNewFolder = null;
    private String mChangeScanOldFolder = null;
    private Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    private MediaScannerBroadcastReceiver actionReceiver = new MediaScannerBroadcastReceiver();
    private boolean mScaningFile = false;
    private HashMap<String, String> mImageUrl = null;
    private String mWebImageFolderPath;
    private HashMap<String, String> mImageData = null;
    private HashSet<String> salvageFolderPathSet;
    private HashSet<String> imageSet;
    private String mSelectCurrentAlbum = null;
    /**
     * Holds SELECT_CURRENT_ROE_NONE (-1) until a row is set, and goes back to it whenever
     * resetAlbumSelectCurrentRow sees a different album.
     */
    private int mSelectCurrentRow = -1;
    public static final int SELECT_CURRENT_ROE_NONE = -1;

    private LinkedHashMap<String, String> mScanFileMap; // キーは新しいpath、値は古いpath
    
    /**
     * Starts at construction time, so the first timeout check measures from application start
     * until setLastTimeout is called.
     */
    private long mLastTimeout = System.currentTimeMillis();
    /**
     * Static, so every AppData instance and the static accessors share one mode; the shown code
     * uses 1 (armed), 2 (timed out) and 3 (passcode screen launched).
     */
    private static int mTimeOutMode = 0;

    private final long mTimeoutTimer = 300000; // タイムアウト時間 5分

    /*-- pass code --------------------------------------------------------------------*/

    public BaseFragmentActivity showPasscodeActivity = null;
    /**
     * Posted by openSecurityTimeout with a 250 ms delay; when it runs it sets mode 3 before
     * starting the passcode activity, so a later isTimeout call (which only acts in mode 1) cannot
     * fire again while the passcode screen is open.
     */
    public final Runnable showPasscodeDelay = new Runnable() {
        public void run() {
            if (showPasscodeActivity != null) {
                setTimeOutMode(3);
                Intent intent = new Intent(showPasscodeActivity, PassCodeActivity.class);
                intent.putExtra("E_PASSCODE_MODE", 2);
                intent.setAction(Intent.ACTION_VIEW);
                showPasscodeActivity.startActivity(intent);
            }
        }
    };

    /**
     * Only initialises the exception handler with the application context, before any activity is
     * created.
     */
    @Override
    public void onCreate() {
        // R2ExceptionHandler init
        R2ExceptionHandler.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
    }

    /**
     * Reads the stored id from the private preferences and decrypts it; an empty result falls back
     * to decrypting the copy in Const.UUID_FILE_PATH, read with a limit of 256. A null file result
     * or any exception from that path creates and stores a fresh id, so the caller always gets an
     * id once the preference lookup has succeeded.
     */
    @SuppressLint("DefaultLocale")
    public static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
        String id = CipherUtil.decrypt(pref.getString("CameranPrefsDeviceId", ""));
        if (id.equals("")) {
            try {
                id = CipherUtil.decrypt(CommonUtils.readFile(context, Const.UUID_FILE_PATH,256));
                if (null == id) {
                    id = createUuid(context);
                }
            } catch (Exception e) {
                id = createUuid(context);
            } 
        }
        return id;
    }
    /**
     * Generates a random UUID and upper-cases it, giving 36 characters such as
     * "3F2504E0-4F89-11D3-9A0C-0305E82C3301". It writes the encrypted value with commit(), which
     * is synchronous, and then to the file. A failed file write is only printed, so the id is
     * still returned and kept in preferences.
     */
    public static String createUuid(Context context) {
        UUID uuid = UUID.randomUUID();

        String id = uuid.toString().toUpperCase();
        SharedPreferences pref = context.getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
        pref.edit().putString("CameranPrefsDeviceId", CipherUtil.encrypt(id)).commit();
        try {
            CommonUtils.saveFile(context, Const.UUID_FILE_PATH, CipherUtil.encrypt(id));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return id;
    }
    
    /**
     * ホームフラグメントナンバーの設定
     * 
     * @param homeCurrentFragmentNum フラグメントナンバー
     */
    public void setHomeCurrentFragmentNum(int homeCurrentFragmentNum) {
        this.homeCurrentFragmentNum = homeCurrentFragmentNum;
    }
    
    /**
     * ホームフラグメントナンバーの取得
     * 
     * @return ホームフラグメントナンバー
     */
    public int getHomeCurrentFragmentNum() {
        return homeCurrentFragmentNum;
    }

    /**
     * アルバムリストの設定
     * 
     * @param alubumList アルバムリスト
     */
    public void setAlbumList(ArrayList<AlbumListData> alubumList) {
        this.alubumList = alubumList;
    }
    /**
     * アルバムリストの取得
     * 
     * @return アルバムリスト
     */
    public ArrayList<AlbumListData> getAlbumList() {
        return alubumList;
    }
    /**
     * Creates the list on first add, so it works after clearAlubmList has nulled it.
     */
    public void addAlbumList(AlbumListData list){
    	if(alubumList == null){
    		alubumList = new ArrayList<AlbumListData>();
    	}
    	alubumList.add(list);
    }
    public void delAlbumList(AlbumListData list){
    	if(alubumList != null){
    		alubumList.remove(list);
    	}
    }
    /**
     * Clears the list before dropping it, so any caller still holding the old reference from
     * getAlbumList also sees it empty.
     */
    public void clearAlubmList(){
    	if(alubumList != null){
    		alubumList.clear();
    		alubumList = null;
    	}
    }

    /**
     * フォルダ詳細のサムネイルMapの取得
     * 
     * @return フォルダ詳細のサムネイルMap
     */
    public Map<String, ArrayList<AlbumFolderData>> getThumbnailMap() {
        return detailThumbnailMap;
    }
    
    /**
     * フォルダ詳細のサムネイルMapの取得
     * 
     * @param ymd 年月日
     * @return フォルダ詳細のサムネイルMap
     */
    public ArrayList<AlbumFolderData> getThumbnailMap(String ymd) {
        return detailThumbnailMap.get(ymd);
    }

    /**
     * フォルダ詳細のサムネイルMapの設定
     * 
     * @param map フォルダ詳細のサムネイルMap
     */
    public void setThumbnailMap(Map<String, ArrayList<AlbumFolderData>> map) {
        // Replaces the map reference; clearThumbnailMap afterwards clears whatever map was passed
        // in here.
        this.detailThumbnailMap = map;
    }
    
    public void clearThumbnailMap(){
    	detailThumbnailMap.clear();
    }
    
    /**
     * チェック済みのアルバムリストの設定
     * 
     * @param checkedAlbumList チェック済みのアルバムリスト
     */
    public void setCheckedAlbumList(HashSet<AlbumListData> checkedAlbumList) {
        this.checkedAlbumList = checkedAlbumList;
    }
    
    /**
     * チェック済みのアルバムリストの取得
     */
    public HashSet<AlbumListData> getCheckedAlbumList() {
        return checkedAlbumList;
    }
    
    /**
     * チェック済みのアルバムリストを追加します
     * 
     * @param albumFolderList チェック済みのアルバムリスト
     */
    public void addCheckedAlbumList(AlbumListData albumFolderList) {
        checkedAlbumList.add(albumFolderList);
    }

    /**
     * チェック済みのアルバムリストを削除します
     * 
     * @param albumFolderList チェック済みのアルバムリスト
     */
    public void delCheckedAlbumList(AlbumListData albumFolderList) {
        checkedAlbumList.remove(albumFolderList);
    }
    
    /**
     * チェック済みのアルバムリストを削除します
     */
    public void clearCheckedAlbumList() {
        checkedAlbumList.clear();
    }
    
    /**
     * チェック済みのアルバムが存在するか
     * 
     * @param albumFolderList チェック済みのアルバムリスト
     * @return true:存在する、false:存在しない
     */
    public boolean isCheckedAlbumListExist(AlbumListData albumFolderList) {
        // Membership relies on AlbumListData's equals and hashCode, as every operation on these
        // HashSets does.
        if(checkedAlbumList.contains(albumFolderList)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 他アプリから渡された画像のリストの設定
     * 
     * @param otherAppSelectImageList 他アプリから渡された画像のリスト
     */
    public void setOtherAppSelectImageList(HashSet<AlbumFolderData> otherAppSelectImageList) {
        this.otherAppSelectImageList = otherAppSelectImageList;
    }
    
    /**
     * 他アプリから渡された画像のリストの取得
     * 
     * @return otherAppSelectImageList 他アプリから渡された画像のリスト
     */
    public HashSet<AlbumFolderData> getOtherAppSelectImageList() {
        return otherAppSelectImageList;
    }
    
    /**
     * 他アプリから渡された画像のサムネイルの取得
     * 
     * @return 他アプリから渡された画像の一枚目
     */
    public AlbumFolderData getOtherAppSelectImageListThumbnail() {
    	// HashSet iteration order is not insertion order, so "first" is whichever element the set
    	// yields first; an empty set returns null.
    	AlbumFolderData thumbnail = null;
        for(AlbumFolderData albumFolderList: otherAppSelectImageList){
        	thumbnail = albumFolderList;
        	break;
        }
        return thumbnail;
    }

    /**
     * チェック済みの画像リストの設定
     * 
     * @param checkedImageList チェック済みの画像リスト
     */
    public void setCheckedImageList(HashSet<AlbumFolderData> checkedImageList) {
        this.checkedImageList = checkedImageList;
    }
    
    /**
     * チェック済みの画像リストの取得
     * 
     * @return チェック済みの画像リスト
     */
    public HashSet<AlbumFolderData> getCheckedImageList() {
        return checkedImageList;
    }
    
    /**
     * チェック済みの画像リストを追加します
     * 
     * @param albumFolderList チェック済みの画像リスト
     */
    public void addCheckedImageList(AlbumFolderData albumFolderList) {
        checkedImageList.add(albumFolderList);
    }
    
    /**
     * チェック済みの画像リストを追加します
     * 
     * @param albumFolderList チェック済みの画像リスト
     */
    public void addCheckedImageList(List<AlbumFolderData> albumFolderList) {
        // Recreates the set if setCheckedImageList was given null; the single-item overload above
        // does not do this.
        if(checkedImageList == null){
            checkedImageList = new HashSet<AlbumFolderData>();
        }
        checkedImageList.addAll(albumFolderList);
    }

    /**
     * チェック済みの画像リストを削除します
     * 
     * @param albumFolderList チェック済みの画像リスト
     */
    public void delCheckedImageList(AlbumFolderData albumFolderList) {
        checkedImageList.remove(albumFolderList);
    }
    
    /**
     * チェック済みの画像リストの枚数を取得します
     * 
     * @return 数
     */
    public int getCheckedImageListNumber() {
        return checkedImageList.size();
    }
    
    /**
     * 渡された画像リストの中のチェック済みの画像数を返す
     * 
     * @return 数
     */
    public int getCheckedImageListNumber(ArrayList<AlbumFolderData> albumFolderData){
    	// Counts how many entries of the given list are in the checked set, skipping null entries.
    	// Example: list [a, b, null, c] with checked {a, c} gives 2; a null list gives 0.
    	int num = 0;
    	if (albumFolderData != null) {
            for (AlbumFolderData albumFolderList : albumFolderData) {
                if (albumFolderList != null) {
                    try {
                        boolean isChecked = checkedImageList.contains(albumFolderList);
                        if (isChecked == true) {
                        	num++;
                        }
                    } catch (NullPointerException e) {
                        continue;
                    }
                }
            }
        }
    	return num;
    }
    
    /**
     * チェック済みの画像リストのByte数を取得します
     * 
     * @param context
     * @return
     */
    public Long getCheckedImageBytes(Context context) {
        // Sums File.length over every checked item's resolved path; a file that no longer exists
        // adds 0 bytes, since File.length returns 0 for it. The total is returned as a boxed Long.
        long imageBites = 0;

        Iterator<AlbumFolderData> iter = checkedImageList.iterator();
        AlbumFolderData data;

        while (iter.hasNext()) {
            data = iter.next();

            File file = new File(data.getPath(context));
            imageBites = imageBites + file.length(); //画像ファイルのバイト数取得
        }

        return imageBites;
    }
    
    /**
     * 渡された画像リストが全てチェック済みかを返す
     * 
     * @return true:全てチェック済み、false：全てチェックされていない
     */
    public boolean isAllCheckedImageList(ArrayList<AlbumFolderData> albumFolderData){
        // A null list gives false, but an empty list, or one holding only nulls, gives true
        // because the flag is set before the loop. The loop stops at the first unchecked item.
        // Example: [a, null] with checked {a} gives true; [a, b] with checked {a} gives false.
        boolean isAllChecked = false;
        if (albumFolderData != null) {
            isAllChecked = true;
            for (AlbumFolderData albumFolderList : albumFolderData) {
                if (albumFolderList != null) {
                    try {
                        isAllChecked = checkedImageList.contains(albumFolderList);
                        if (isAllChecked == false) {
                            break;
                        }
                    } catch (NullPointerException e) {
                        isAllChecked = false;
                        break;
                    }
                }
            }
        }
        return isAllChecked;
    }
    
    /**
     * チェック済みの画像が存在するか
     * 
     * @param albumFolderList チェック済みの画像リスト
     * @return true:存在する、false:存在しない
     */
    public boolean isCheckedImageListExist(AlbumFolderData albumFolderList) {
        return checkedImageList.contains(albumFolderList);
    }
    
    /**
     * チェック済みの画像リストを全て削除します
     */
    public void clearCheckedImageList() {
        checkedImageList.clear();
    }
    
    /**
     * 第一枚目のチェック済み画像を取得します
     * 
     * @return 第一枚目のチェック済み画像
     */
    public AlbumFolderData getCheckedImageListThumbnail() {
        // Like getOtherAppSelectImageListThumbnail, this returns an arbitrary member of the
        // HashSet, or null when nothing is checked.
        AlbumFolderData thumbnail = null;
        for(AlbumFolderData albumFolderList: checkedImageList){
            thumbnail = albumFolderList;
            break;
        }
        return thumbnail;
    }
    
    /**
     * チェック済みの画像に動画が存在するか
     * チェック済みの画像に一つでも動画が存在したらtrueを返す
     * 
     * @return true:存在する、false:存在しない
     */
    public boolean isCheckedImageListVideo(Context context) {
        // Returns on the first checked item whose file type from ImageManager.getFileType equals
        // 1; an empty set returns false without calling it.
        for(AlbumFolderData albumFolderList: checkedImageList){
            int fileType = ImageManager.getFileType(context, albumFolderList.filePath);
            if (fileType == 1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * ゴミ箱移動待機中の画像リストの設定
     * 
     * @param delToTrashFileImageList ゴミ箱移動待機中の画像リスト
     */
    public void setDelToTrashFileImageList(HashSet<AlbumFolderData> delToTrashFileImageList) {
        mDelToTrashFileImageList = delToTrashFileImageList;
    }
    
    /**
     * ゴミ箱移動待機中の画像リストの取得
     * 
     * @return ゴミ箱移動待機中の画像リスト
     */
    public HashSet<AlbumFolderData> getDelToTrashFileImageList() {
        return mDelToTrashFileImageList;
    }
    
    /**
     * ゴミ箱移動待機中の画像リストを追加します
     * 
     * @param albumFolderList ゴミ箱移動待機中の画像リスト
     */
    public void addDelToTrashFileImageList(AlbumFolderData albumFolderList) {
        mDelToTrashFileImageList.add(albumFolderList);
    }
    
    /**
     * ゴミ箱移動待機中の画像リストを全て削除します
     */
    public void clearDelToTrashFileImageList() {
        mDelToTrashFileImageList.clear();
    }

    /**
     * アルバム移動時の移動先アルバムを設定します。
     * @param album
     */
    public void setTargetAlbum(AlbumListData album) {
        toAlbum = album;
    }

    /**
     * アルバム移動時の移動先アルバムを取得します。
     * @return
     */
    public AlbumListData getTargetAlbum() {
        return toAlbum;
    }

    public LruCache<String, Bitmap> getMemoryCache(Context context) {
        if (null == mMemoryCache) {
            // The cap is one eighth of CommonUtils.getAvailMemory, and sizeOf below weighs each
            // entry in bytes, so eviction starts once the cached bitmaps' byte total passes that
            // share.
            final int cacheSize = (int) (CommonUtils.getAvailMemory(context) / 8);
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Row bytes times height is the pixel buffer size; for example, a 100 x 100
                    // ARGB_8888 bitmap has 400 row bytes, so it weighs 40000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
        return mMemoryCache;
    }

    public DiskLruCache getDiskCache(Context context) {
        // Created lazily on first use; clearAlbumThumbnailCache nulls the field so the next call
        // here runs this block again.
        if (null == mDiskCache) {
            // 旧キャッシュがあったら消しておく
            File oldCacheDir = new File(CommonUtils.getDiskCacheThumbnailPath(context));
            // Files are deleted before the directory because File.delete fails on a non-empty
            // directory; only one level is removed, so a nested subdirectory would keep the old
            // directory from being deleted.
            if (oldCacheDir.exists()) {
                File[] files =  oldCacheDir.listFiles();
                if (null != files && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                oldCacheDir.delete();
            }
            
            File cacheDir = getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The cache lives directly in getCacheDir(), which the mkdirs call above makes sure
            // exists.
            mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_ITEM_SIZE, DISK_CACHE_SIZE);
        }
        return mDiskCache;
    }
    
    /**
     * Looks in memory first and then on disk; a disk hit is returned without being copied into the
     * memory cache. An OutOfMemoryError while reading from disk triggers System.gc and yields
     * null, so callers treat it as a cache miss.
     */
    public Bitmap getAlbumThumbnailImage(Context context, String path) {
        if (null == path) {
            return null;
        }
        Bitmap bmp = null;
        String key = getDiskCacheKey(path);
        bmp = getMemoryCache(context).get(key);
        if (null == bmp) {
            try {
                DiskLruCache cache = getDiskCache(context);
                if (null != cache) {
                    bmp = cache.get(key);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                bmp = null;
            }
        }
        return bmp;
    }
    
    /**
     * Writes to each level only when that level lacks the key, so an existing entry is never
     * replaced. A null bitmap stores nothing, and an OutOfMemoryError during the disk write is
     * swallowed after System.gc.
     */
    public void setAlbumThumbnailImage(Context context, String path, Bitmap bmp) {
        String key = getDiskCacheKey(path);
        if ((null != key) && (null != bmp)) {
            if (null == getMemoryCache(context).get(key)) {
                getMemoryCache(context).put(key, bmp);
            }
            if (!getDiskCache(context).containsKey(key)) {

                try {
                    getDiskCache(context).put(key, bmp);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }

        }
    }
    
    /**
     * Drops both references and rebuilds them at once. The memory cache starts empty; the disk
     * cache is reopened through openCache over the same cache directory.
     */
    public void clearAlbumThumbnailCache(Context context) {
        mMemoryCache = null;
        mDiskCache = null;
        getMemoryCache(context);
        getDiskCache(context);
    }
    
    /**
     * DiskLruCacheのキーを返す
     * 
     * @param path
     * @return
     */
    public String getDiskCacheKey(String path) {
        // File.lastModified is 0 when the path is not an existing file, so keys for non-file
        // strings, such as the resource id used by getBmpNoImage, end in 0.
        File file = new File(path);
        long lastModified = file.lastModified();

        // replaceAll takes a regex: the separator is replaced as given, and the dot is escaped so
        // only literal dots become "0". Example: "/a/b.jpg" last modified at 1000 becomes
        // "1a1b0jpg" + "1000" = "1a1b0jpg1000". Editing the file changes the timestamp and
        // therefore the key, so old thumbnails are simply missed.
        String key = path.replaceAll(File.separator, "1");
        key = key.replaceAll("\\.", "0");
        return key + lastModified;
    }

    /**
     * 画像プレビュー用の画像ファイルパスの設定
     * 
     * @param filePath ファイルパス
     */
    public void setShowBitmap(String filePath) {
        this.showBitmap = filePath;
    }
    
    /**
     * 画像プレビュー用の画像ファイルパスの取得
     */
    public String getShowBitmap() {
        return showBitmap;
    }
    
    /**
     * 開くAlbumを指定
     */
    public void setOpenAlbum(String str) {
        this.openAlbumPath = str;
    }
    
    /**
     * 開くAlbumを取得
     */
    public String getOpenAlbum() {
        return openAlbumPath;
    }

    /**
     * 開くAlbumをクリア
     */
    public void clearOpenAlbum() {
        this.openAlbumPath = null;
    }
    
    public void setSharedAlbum(UrlAlbumListPageJsonData.Albums album) {
        this.sharedAlbum = album;
    }
    
    public UrlAlbumListPageJsonData.Albums getSharedAlbum() {
        return sharedAlbum;
    }

    public void clearSharedAlbum() {
        this.sharedAlbum = null;
    }
    
    public void setNotification(OthersNotificationsActivity.OthersNotificationData notification) {
        this.notificationData = notification;
    }
    
    public OthersNotificationsActivity.OthersNotificationData getNotification() {
        return notificationData;
    }
    
    public void clearNotificationData() {
        this.notificationData = null;
    }
    
    /**
     * サムネイル画像を読み込むかのフラグを設定します。
     * @param thumb
     */
    public void setLoadThumbnail(boolean thumb) {
        isLoadThumbnail = thumb;
    }
    
    /**
     * サムネイル画像を読み込むかのフラグを取得します。
     * @return boolean
     */
    public boolean getLoadThumbnail() {
        return isLoadThumbnail;
    }
    
    /**
     * A null argument installs an empty map, so the add, size and clear methods below can run
     * after any call to this setter; before the first call the map is null.
     */
    public void setLoadStorageImageTaskMap(HashMap<String, GetStorageImageTask> map) {
        if (null != map) {
            mLoadStorageImageTaskMap = map;
        } else {
            mLoadStorageImageTaskMap = new HashMap<String, GetStorageImageTask>();
        }
    }

    public void addLoadStorageImageTaskMap(String camera, GetStorageImageTask task) {
    	mLoadStorageImageTaskMap.put(camera, task);
    }
    
    public void clearLoadStorageImageTaskMap() {
        // Calls cancel(true) on every task still in the map, then empties the map and installs a
        // new one, so any caller holding the old map reference ends up with an empty map.
        Iterator<String> it = mLoadStorageImageTaskMap.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            mLoadStorageImageTaskMap.get(key).cancel(true);
        }
        mLoadStorageImageTaskMap.clear();
        mLoadStorageImageTaskMap = new HashMap<String, GetStorageImageTask> ();
    }
    
    public int getLoadStorageImageTaskListSize() {
    	return mLoadStorageImageTaskMap.size();
    }

    public void setIsLoadStorageImage(boolean b) {
        mIsLoadStorageImage = b;
    }
    
    public boolean getIsLoadStorageImage() {
        return mIsLoadStorageImage;
    }

    public Bitmap getBmpNoImage(Context context, int width) {
        // Memoized after first creation: the width matters only on the first call, and later calls
        // return the same bitmap whatever width they pass. The resource id, as a string, serves as
        // the cache path, so the decoded image is reused from the thumbnail caches across restarts
        // of this object.
        if (null == mBmpNoImage) {
        	mBmpNoImage = getAlbumThumbnailImage(context, String.valueOf(R.drawable.noimage_background));
        	if (null == mBmpNoImage) {
                mBmpNoImage = ImageManager.getThumbnailFormResource(context, R.drawable.noimage_background, width);
                setAlbumThumbnailImage(context, String.valueOf(R.drawable.noimage_background), mBmpNoImage);
            }
        }
        return mBmpNoImage;
    }
    
    public void setIsTapAble(boolean b) {
        isTapAble = b;
    }
    
    public boolean getIsTapAble() {
        return isTapAble;
    }
    
    /**
     * Keys are kept in insertion order, so getScanNewFilePath hands out the oldest pending new
     * path; adding an existing key replaces its old path without moving it.
     */
    public void addScanFileList(String newPath, String oldPath) {
        if (null == mScanFileMap) {
            mScanFileMap = new LinkedHashMap<String, String>();
        }
        mScanFileMap.put(newPath, oldPath);
    }
    
    public void clearScanFileList() {
        mScanFileMap.clear();
    }
    
    public LinkedHashMap<String, String> getScanFileList() {
        return mScanFileMap;
    }
    
    public String getScanNewFilePath() {
        String newPath = null;
        if (null != mScanFileMap) {
            // Only the first key is taken; the entry stays in the map until removeScanOldFilePath
            // is called with that key.
            Iterator<String> ite = mScanFileMap.keySet().iterator();

            if (ite.hasNext()) {
                newPath =  ite.next();
            }
        }
        return newPath;
    }
    
    public String getScanOldFilePath(String newPath) {
        String oldPath = null;
        if (null != mScanFileMap) {
            oldPath = mScanFileMap.get(newPath);
        }
        return oldPath;
    }
    
    /**
     * Removes by key, that is, by the path stored as the map's new path.
     */
    public void removeScanOldFilePath(String oldPath) {
        mScanFileMap.remove(oldPath);
    }
    
    public void setScanFilePath(String[] paths, String newFolder, String oldFolder) {
        // For each moved path, String.replace swaps every literal occurrence of newFolder for
        // oldFolder to rebuild its previous path. If that previous path is itself still queued,
        // the file moved again before being scanned: the queued entry is removed and re-added
        // under the current path, keeping its original old path, unless that original equals the
        // current path, in which case the entry is dropped. Example: "/X/a.jpg" with new "/X", old
        // "/Y" gives "/Y/a.jpg"; a queued "/Y/a.jpg" -> "/Z/a.jpg" becomes "/X/a.jpg" ->
        // "/Z/a.jpg", while a queued "/Y/a.jpg" -> "/X/a.jpg" disappears.
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i].replace(newFolder, oldFolder);
            String element = getScanOldFilePath(path);
            if (element != null) {
            	removeScanOldFilePath(path);
            	if (!element.equals(paths[i])) {
                    addScanFileList(paths[i], element);
           	    }
            } else {
            	addScanFileList(paths[i], path);            	
            }
        }

    }
    
    /**
     * Holds one batch for scanNextFile to merge into the queue; passing nulls marks the batch as
     * consumed.
     */
    public void setChangeScanFilePath(String[] newPaths, String newFolder, String oldFolder) {
        mChangeScanPath = newPaths;
        mChangeScanNewFolder = newFolder;
        mChangeScanOldFolder = oldFolder;
    }
    
    public String[] getChangeScanFilePath() {
        return mChangeScanPath;
    }
    
    public String getChangeScanNewFolder() {
        return mChangeScanNewFolder;
    }
    
    public String getChangeScanOldFolder() {
        return mChangeScanOldFolder;
    }
    
    public void startMediaScanFile(Context context) {
        String newPath = getScanNewFilePath();
        // An empty queue or empty path sends nothing, so no scan starts.
        if (!TextUtils.isEmpty(newPath)) {

            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                filter.addDataScheme("file");
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The receiver is registered on every call; any RuntimeException from registration
                // is ignored so the broadcast below is still sent.
                registerReceiver(actionReceiver, filter);
            } catch (RuntimeException e) {
            }
            File file = new File (newPath);
            Uri contentUri = Uri.fromFile(file);
            // The single intent object is reused, and setting its data replaces the file Uri left
            // by the previous scan.
            mediaScannerIntent.setData(contentUri);
            context.sendBroadcast(mediaScannerIntent);
        }
    }
    
    public void setIsScaningFile(boolean b) {
        mScaningFile = b;
    }
    
    public boolean getIsScaningFile() {
        return mScaningFile;
    }
    
    /**
     * Merges any pending batch before choosing the next file, so paths that changed during a scan
     * are remapped first. When nothing is left, the scanning flag is cleared and
     * ScanNewFileTask.cancelScaningStatus is called. The size check assumes addScanFileList has
     * created the map at least once.
     */
    public void scanNextFile(Context context) {
        if (null != getChangeScanFilePath()) {
            setScanFilePath(getChangeScanFilePath(), getChangeScanNewFolder(), getChangeScanOldFolder());
            setChangeScanFilePath(null, null, null);
        }
        
        if (getScanFileList().size() > 0) {
            startMediaScanFile(context);
        } else {
            setIsScaningFile(false);
            ScanNewFileTask.cancelScaningStatus(context);
        }
    }
    
    /**
     * Webviewの画像URLマップを生成する。
     */
    public void resetWebviewImageUrlMap() {
        // Each reset installs a new map, so entries from an earlier WebView session are gone; the
        // getters return null until the first reset.
        mImageUrl = new HashMap<String, String>();
    }
    
    /**
     * Webviewのイメージデータマップを生成する。
     */
    public void resetWebviewImageDataMap() {
        mImageData = new HashMap<String, String>();
    }
    
    /**
     * Webviewの画像URLマップを取得する。
     * @return
     */
    public HashMap<String, String> getWebviewImageUrlMap() {
        return mImageUrl;
    }
    
    /**
     * Webviewのイメージデータマップを取得する。
     * @return
     */
    public HashMap<String, String> getWebviewImageDataMap() {
        return mImageData;
    }
    
    /**
     * 画像取得フォルダパスを設定する。
     */
    public void setWebImageFolderPath(String path) {
        mWebImageFolderPath = path;
    }
    
    /**
     * 画像取得フォルダパスを取得する。
     */
    public String getWebImageFolderPath() {
        return mWebImageFolderPath;
    }
    
    /**
     * initSalvageFolderSet must run before setSalvageFolderPath, and clearSalvageFolderSet sets
     * the field back to null; the image set below follows the same order.
     */
    public void initSalvageFolderSet() {
        salvageFolderPathSet = new HashSet<String>();
    }
    
    public void setSalvageFolderPath(String folderPath) {
        salvageFolderPathSet.add(folderPath);
    }
    
    public HashSet<String> getSalvageFolderSet() {
        return salvageFolderPathSet;
    }
    
    public void clearSalvageFolderSet() {
        salvageFolderPathSet = null;
    }
    
    public void initSalvageImageSet() {
        imageSet = new HashSet<String>();
    }
    
    public void setSalvageImagePath(String imagePath) {
        imageSet.add(imagePath);
    }
    
    public HashSet<String> getSalvageImageSet() {
        return imageSet;
    }
    
    public void clearSalvageImageSet() {
        imageSet = null;
    }
    
    public void resetAlbumSelectCurrentRow(String albumName) {
    	// Keeps the stored row when the same album is opened again and resets it to -1 for a
    	// different one. Example: opening "A" after "A" keeps row 5; opening "B" sets "B" and -1;
    	// a null name is stored as null and always resets.
    	if ((null == mSelectCurrentAlbum) || !mSelectCurrentAlbum.equals(albumName)) {
            mSelectCurrentAlbum = albumName;
            mSelectCurrentRow = SELECT_CURRENT_ROE_NONE;
    	}
    }

    public void setAlbumSelectCurrentRow(int row) {
    	mSelectCurrentRow = row;
    }
    
    public int getAlbumSelectCurrentRow() {
    	return mSelectCurrentRow;
    }

    /**
     * タイムアウトしているかどうか
     * @return　true:タイムアウト false:タイムアウトしていない
     */
    public boolean isTimeout() {
        boolean flg = false;
        // Only mode 1 is checked. When more than 300000 ms have passed since mLastTimeout, for
        // example last activity at 0 and now 300001, the flag becomes true and the mode moves to
        // 2, so a second call in the same state returns false.
        if (getTimeOutMode() == 1){
            if (System.currentTimeMillis() - mLastTimeout > mTimeoutTimer) flg = true;
            if (flg) setTimeOutMode(2); 
        }
        return flg;
    }
    
    public void setLastTimeout(long lasttime) {
        mLastTimeout = lasttime;
    }
    
    public void openSecurityTimeout(BaseFragmentActivity activity) {
        // isTimeout runs first because it is what moves the mode to 2; the && then confirms that
        // state. The activity is kept in a field so the delayed runnable can start the passcode
        // screen from it 250 ms later on the calling thread's looper.
        if (isTimeout() && (getTimeOutMode() == 2)) {
            showPasscodeActivity = activity;
            new Handler().postDelayed(showPasscodeDelay, 250);
        }
    }
    
    /**
     * Static, so callers without the application instance, such as other activities, can arm or
     * disarm the timeout.
     */
    public static void setTimeOutMode(int mode) {
        mTimeOutMode = mode;
    }
    public static int getTimeOutMode() {
        return mTimeOutMode;
    }
}
