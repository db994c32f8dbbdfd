package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

/**
 * Builds the request parameter maps, one method per call. Every method except getSkinCommon with a
 * non-null map returns a new HashMap, so callers may add entries freely. String values and File
 * values go into separate maps; the File map comes from the matching ...File method.
 */
public class ParamUtil {

    /**
     * 共通項目をパラメータとして作成
     * 
     * @param context
     *            Context
     * @return パラメータMap
     */
    public static HashMap<String, String> getSkinCommon(final Context context, final HashMap<String, String> param) {
        // When param is non-null, the caller's own map is filled in place and that same instance
        // is returned, so any deviceId, deviceOS or deviceOSVersion entries already in it are
        // overwritten. A null param gets a fresh map instead.
        HashMap<String, String> params = param;
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // デバイスOS
        params.put("deviceOS", "2");
        // デバイスOSバージョン
        params.put("deviceOSVersion", Build.VERSION.RELEASE);

        return params;
    }

    /**
     * スキン情報取得
     * 
     * @param context
     *            Context
     * @param skinId
     *            Skin ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getSkinInfo(final Context context, final String skinId) {
        // Passing null makes getSkinCommon allocate a new map, so the result holds the three
        // common keys plus skinId, four entries in all.
        HashMap<String, String> params = getSkinCommon(context, null);
        // スキンID
        params.put("skinId", skinId);

        return params;
    }

    /**
     * スキンダウンロード
     * 
     * @param context
     *            Context
     * @param skinId
     *            Skin ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getSkinDownload(final Context context, final String skinId) {
        // Sends exactly the keys of getSkinInfo; any change there also changes this call.
        HashMap<String, String> params = getSkinInfo(context, skinId);

        return params;
    }

    /**
     * 新規アルバム登録
     * 
     * @param context
     *            Context
     * @param keyword
     *            Keyword
     * @param albumName
     *            Album name
     * @param skinId
     *            Skin ID
     * @param photoCount
     *            Photo count
     * @param videoCount
     *            Video count
     * @param cover
     *            Cover
     * @param tagColor
     *            Tag color
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getSendAlbum(final Context context, final String keyword, final String albumName,
            final String skinId, final String photoCount, final String videoCount, final String cover, final String tagColor) {
        // This does not go through getSkinCommon, so deviceId is the only device field sent,
        // without deviceOS or deviceOSVersion. skinId, cover and tagColor are left out when null.
        // keyword, albumName, photoCount and videoCount are always put, even as null values, which
        // HashMap allows.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // キーワード
        params.put("keyword", keyword);
        // アルバム名
        params.put("albumName", albumName);
        // スキンID
        if (skinId != null) {
            params.put("skinId", skinId);
        }
        // 写真枚数
        params.put("photoCount", photoCount);
        // 動画本数
        params.put("videoCount", videoCount);
        // カバー画像
        if (cover != null) {
            params.put("cover", cover);
        }
        // タグ色
        if (tagColor != null) {
            params.put("tagColor", tagColor);
        }

        return params;
    }

    /**
     * 新規アルバム登録
     * 
     * @param context
     *            Context
     * @param thumbnail
     *            Thumbnail
     * 
     * @return パラメータMap
     */
    public static HashMap<String, File> getSendAlbumFile(final Context context, final File thumbnail) {
        // Holds only the thumbnail; a null thumbnail is stored as a null value rather than left
        // out.
        HashMap<String, File> params = new HashMap<String, File>();
        // サムネイル
        params.put("thumbnail", thumbnail);

        return params;
    }

    /**
     * 写真・動画登録
     * 
     * @param context
     *            Context
     * @param shareId
     *            Share ID
     * @param seq
     *            Seq
     * @param comment
     *            Comment
     * @param weather
     *            Weather
     * @param datetime
     *            Date
     * @param latitude
     * 
     *            Latitude
     * @param longitude
     *            Longitude
     * @param location
     *            Location
     * @param locationCd
     *            Location code
     * @param width
     *            Width
     * @param height
     *            Height
     * @param scale
     *            Scale
     * @param orientation
     *            Orientation
     * @param isVideo
     *            Is video
     * @param duration
     *            Video duration
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getPostAlbum(final Context context, final String shareId, final String seq,
            final String comment, final String weather, final String datetime, final String latitude, final String longitude,
            final String location, final String locationCd, final String width, final String height, final String scale,
            final String orientation, final String isVideo, final String duration) {
        // comment, weather, latitude, longitude, location, locationCd and duration are left out
        // when null, so the key is absent rather than mapped to null. The other fields are always
        // put. Sizes and flags arrive as strings and pass through unchanged. getShakeSendPhoto
        // reuses this exact key set.
        HashMap<String, String> params = new HashMap<String, String>();

        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // シェアID
        params.put("shareId", shareId);
        // 写真・動画ID
        params.put("seq", seq);
        // コメント
        if (comment != null) {
            params.put("comment", comment);
        }
        // 天気
        if (weather != null) {
            params.put("weather", weather);
        }
        // 登録日時
        params.put("datetime", datetime);
        // 緯度
        if (latitude != null) {
            params.put("latitude", latitude);
        }
        // 経度
        if (longitude != null) {
            params.put("longitude", longitude);
        }
        // 場所
        if (location != null) {
            params.put("location", location);
        }
        // 場所コード
        if (locationCd != null) {
            params.put("locationCd", locationCd);
        }
        // 横幅
        params.put("width", width);
        // 高さ
        params.put("height", height);
        // 縮尺
        params.put("scale", scale);
        // Orientation
        params.put("orientation", orientation);
        // 動画フラグ
        params.put("isVideo", isVideo);
        // 再生時間
        if (duration != null) {
            params.put("duration", duration);
        }

        return params;

    }

    /**
     * 写真・動画登録
     * 
     * @param context
     *            Context
     * @param photo
     *            Photo
     * @param preview
     *            Preview
     * 
     * @return パラメータMap
     */
    public static HashMap<String, File> getPostAlbumFile(final Context context, final File photo, final File preview) {
        // photo is always stored, even when null; preview is only added when non-null.
        HashMap<String, File> params = new HashMap<String, File>();
        // 写真
        params.put("photo", photo);
        // プレビュー
        if (preview != null) {
            params.put("preview", preview);
        }

        return params;

    }

    /**
     * アルバム情報の照会
     * 
     * @param context
     *            Context
     * @param inviteCd
     *            Invite code
     * @param keyword
     *            Keyword
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getGetAlbum(final Context context, final String inviteCd, final String keyword) {
        // keyword is optional and dropped when null, while inviteCd is always put.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // 招待コード
        params.put("inviteCd", inviteCd);
        // キーワード
        if (keyword != null) {
            params.put("keyword", keyword);
        }

        return params;
    }

    /**
     * アルバム一覧の照会
     * 
     * @param context
     *            Context
     * @param pageSize
     *            Page size
     * @param page
     *            Page number
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getAlbumListPage(final Context context, final int pageSize, final int page) {
        // The ints become decimal text, for example pageSize 20 and page 3 become "20" and "3".
        // Zero or negative values pass through without any check.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // ページあたりの件数
        params.put("pageSize", String.valueOf(pageSize));
        // ページ番号
        params.put("page", String.valueOf(page));

        return params;
    }

    /**
     * アルバムを開く
     * 
     * @param context
     *            Context
     * @param shareId
     *            Share ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getAlbumExtension(final Context context, final String shareId) {
        // getAlbumDelete and getShakeRecvFinish both return this map unchanged, so editing it
        // changes all three calls.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // シェアID
        params.put("shareId", shareId);

        return params;
    }

    /**
     * アルバム削除
     * 
     * @param context
     *            Context
     * @param shareId
     *            シェアID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getAlbumDelete(final Context context, final String shareId) {
        HashMap<String, String> params = getAlbumExtension(context, shareId);
        return params;
    }

    /**
     * シェイク受信完了
     * 
     * @param context
     *            Context
     * @param shareId
     *            シェアID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getShakeRecvFinish(final Context context, final String shareId) {
        HashMap<String, String> params = getAlbumExtension(context, shareId);
        return params;
    }

    /**
     * シェイク送信
     * 
     * @param context
     *            Context
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     * @param albumName
     *            Album name
     * @param skinId
     *            Skin ID
     * @param cover
     *            Cover
     * @param tagColor
     *            Tag color
     * @param photoCount
     *            Photo count
     * @param videoCount
     *            Video count
     * @param size
     *            Size
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getShakeFindPairSend(final Context context, final String latitude, final String longitude,
            final String albumName, final String skinId, final String cover, final String tagColor, final String photoCount,
            final String videoCount, final String size) {
        // latitude, longitude, albumName, photoCount, videoCount and size are always put, even
        // when null. skinId, cover and tagColor are only put when non-null.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // 緯度
        params.put("latitude", latitude);
        // 経度
        params.put("longitude", longitude);
        // アルバム名
        params.put("albumName", albumName);
        // スキンID
        if (skinId != null) {
            params.put("skinId", skinId);
        }
        // アルバムカバー画像
        if (cover != null) {
            params.put("cover", cover);
        }
        // タグ色
        if (tagColor != null) {
            params.put("tagColor", tagColor);
        }
        // 写真枚数
        params.put("photoCount", photoCount);
        // 動画本数
        params.put("videoCount", videoCount);
        // Size
        params.put("size", size);

        return params;
    }

    /**
     * シェイク送信
     * 
     * @param thumbnail
     *            Thumbnail
     * 
     * @return パラメータMap
     */
    public static HashMap<String, File> getShakeFindPairSendFile(final File thumbnail) {
        // The map holds only the thumbnail, and a null thumbnail is kept as a null value.
        HashMap<String, File> params = new HashMap<String, File>();
        params.put("thumbnail", thumbnail);

        return params;
    }

    /**
     * 相手の検索
     * 
     * @param context
     *            Context
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getShakeFindPairRcv(final Context context, final double latitude, final double longitude) {
        // String.valueOf(double) uses Java's default double text, so 35.5 becomes "35.5" but
        // 0.0005 becomes "5.0E-4". That exact text is what goes into the map.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // 緯度
        params.put("latitude", String.valueOf(latitude));
        // 経度
        params.put("longitude", String.valueOf(longitude));

        return params;
    }

    /**
     * シェイク送信の際の写真追加
     * 
     * @param context
     *            Context
     * @param shareId
     *            Share ID
     * @param seq
     *            Seq
     * @param comment
     *            Comment
     * @param weather
     *            Weather
     * @param datetime
     *            Date
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     * @param location
     *            Location
     * @param locationCd
     *            Location code
     * @param width
     *            Width
     * @param height
     *            Height
     * @param scale
     *            Scale
     * @param orientation
     *            Orientation
     * @param isVideo
     *            Is video
     * @param duration
     *            Video duration
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getShakeSendPhoto(final Context context, final String shareId, final String seq,
            final String comment, final String weather, final String datetime, final String latitude, final String longitude,
            final String location, final String locationCd, final String width, final String height, final String scale,
            final String orientation, final String isVideo, final String duration) {

        // Delegates entirely, so this sends exactly the keys of getPostAlbum under the same
        // null-omission rules.
        HashMap<String, String> params = getPostAlbum(context, shareId, seq, comment, weather, datetime, latitude, longitude, location,
                locationCd, width, height, scale, orientation, isVideo, duration);
        return params;
    }

    /**
     * 写真交換
     * 
     * @param context
     *            Context
     * @param shareId
     *            Share ID
     * @param seqs
     *            Seqs
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getShakePhotoRecv(final Context context, final String shareId, final String seqs) {
        // seqs is put as one string, exactly as given; nothing here splits or joins it.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // シェアID
        params.put("shareId", shareId);
        // 写真・動画ID
        params.put("seqs", seqs);

        return params;
    }

    /**
     * ユーザ情報設定
     * 
     * @param context
     *            Context
     * @param deviceToken
     *            デバイストークン
     * @return パラメータMap
     */
    public static HashMap<String, String> getUser(final Context context, final String deviceToken) {
        HashMap<String, String> params = new HashMap<String, String>();

        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));

        return params;
    }

    /**
     * ユーザ設定情報登録
     * 
     * @param context
     *            Context
     * @param deviceToken
     *            Device Token
     * @param languageCd
     *            Language
     * @param gmtOffset
     *            Time Zone
     * @param deviceOS
     *            OS
     * @param applVersion
     *            Application version
     * @param pushNotification
     *            Push
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getUserset(final Context context, final String deviceToken, final String languageCd,
            final String gmtOffset, final String deviceOS, final String applVersion, final String pushNotification) {
        // Every field is put unconditionally, so a null argument becomes a null value. Here
        // deviceOS comes from the caller, unlike getSkinCommon, which always puts its own fixed
        // value.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // デバイストークン
        params.put("deviceToken", deviceToken);
        // 言語コード
        params.put("languageCd", languageCd);
        // タイムゾーン
        params.put("gmtOffset", gmtOffset);
        // デバイスOS
        params.put("deviceOS", deviceOS);
        // アプリバージョン
        params.put("applVersion", applVersion);
        // Push通知フラグ
        params.put("pushNotification", pushNotification);

        return params;

    }

    /**
     * ニュース/通知の照会
     * 
     * @param context
     *            Context
     * @param lastActivityId
     *            Last activity ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getNewsNotifications(final Context context, final String lastActivityId) {
        // lastActivityId is put even when null.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        params.put("lastActivityId", lastActivityId);

        return params;
    }

    /**
     * バックアップ開始
     * 
     * @param context
     *            Context
     * @param keyword
     *            Keyword
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackup(final Context context, final String keyword) {
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // キーワード
        params.put("keyword", keyword);

        return params;
    }

    /**
     * バックアップ開始
     * 
     * @param context
     *            Context
     * @param thumbnail
     *            Thumbnail
     * 
     * @return パラメータMap
     */
    public static HashMap<String, File> getBackupFile(final Context context, final File thumbnail) {
        HashMap<String, File> params = new HashMap<String, File>();
        // サムネイル
        params.put("thumbnail", thumbnail);

        return params;
    }

    /**
     * アルバム登録
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * @param albumName
     *            Album name
     * @param albumType
     *            Album type
     * @param skinId
     *            Skin ID
     * @param cover
     *            Cover
     * @param tagColor
     *            Tag color
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupAlbum(final Context context, final String backupId, final String albumName,
            final String albumType, final String skinId, final String cover, final String tagColor) {
        // backupId, albumName and albumType are always put. skinId, cover and tagColor are left
        // out when null, the same rule as getSendAlbum.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);
        // アルバム名
        params.put("albumName", albumName);
        // アルバムタイプ
        params.put("albumType", albumType);
        // スキンID
        if (skinId != null) {
            params.put("skinId", skinId);
        }
        // カバー画像
        if (cover != null) {
            params.put("cover", cover);
        }
        // タグの色
        if (tagColor != null) {
            params.put("tagColor", tagColor);
        }

        return params;
    }

    /**
     * バックアップフォト登録
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * @param backupAlbumId
     *            Backup album ID
     * @param seq
     *            Seq
     * @param comment
     *            Comment
     * @param weather
     *            Weather
     * @param datetime
     *            Date
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     * @param location
     *            Location
     * @param locationCd
     *            Location code
     * @param width
     *            Width
     * @param height
     *            Height
     * @param scale
     *            Scale
     * @param orientation
     *            Orientation
     * @param isVideo
     *            Is video
     * @param duration
     *            Video duration
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupPhoto(final Context context, final String backupId, final String backupAlbumId,
            final String seq, final String comment, final String weather, final String datetime, final String latitude,
            final String longitude, final String location, final String locationCd, final String width, final String height,
            final String scale, final String orientation, final String isVideo, final String duration) {
        // Follows the same field rules as getPostAlbum, with backupId and backupAlbumId in place
        // of shareId: optional fields are left out when null and the rest are always present. The
        // two key sets are written out separately, so a change to one is not carried to the other.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);
        // バックアップアルバムID
        params.put("backupAlbumId", backupAlbumId);
        // 写真・動画ID
        params.put("seq", seq);
        // コメント
        if (comment != null) {
            params.put("comment", comment);
        }
        // 天気
        if (weather != null) {
            params.put("weather", weather);
        }
        // 登録日時
        params.put("datetime", datetime);
        // 緯度
        if (latitude != null) {
            params.put("latitude", latitude);
        }
        // 経度
        if (longitude != null) {
            params.put("longitude", longitude);
        }
        // 場所
        if (location != null) {
            params.put("location", location);
        }
        // 場所コード
        if (locationCd != null) {
            params.put("locationCd", locationCd);
        }
        // 横幅
        params.put("width", width);
        // 高さ
        params.put("height", height);
        // 縮尺
        params.put("scale", scale);
        // Orientation
        params.put("orientation", orientation);
        // 動画フラグ
        params.put("isVideo", isVideo);
        // 再生時間
        if (duration != null) {
            params.put("duration", duration);
        }

        return params;
    }

    /**
     * バックアップフォト登録
     * 
     * @param context
     *            Context
     * @param photo
     *            Photo
     * @param preview
     *            Preview
     * 
     * @return パラメータMap
     */
    public static HashMap<String, File> getBackupPhotoFile(final Context context, final File photo, final File preview) {
        // Same shape as getPostAlbumFile: photo is always stored and preview only when non-null.
        HashMap<String, File> params = new HashMap<String, File>();
        // 写真
        params.put("photo", photo);
        // プレビュー
        if (preview != null) {
            params.put("preview", preview);
        }

        return params;
    }

    /**
     * バックアップ完了
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupFinish(final Context context, final String backupId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);

        return params;
    }

    /**
     * バックアップ一覧照会
     * 
     * @param context
     *            Context
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupList(final Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));

        return params;
    }

    /**
     * バックアップ削除
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupDelete(final Context context, final String backupId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);

        return params;
    }

    /**
     * リカバリ開始
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * @param keyword
     *            Keyword
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupRecovery(final Context context, final String backupId, final String keyword) {
        // All three keys are always present, null values included.
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);
        // キーワード
        params.put("keyword", keyword);

        return params;
    }

    /**
     * アルバムのリカバリ
     * 
     * @param context
     *            Context
     * @param backupId
     *            Backup ID
     * @param backupAlbumId
     *            Backup album ID
     * 
     * @return パラメータMap
     */
    public static HashMap<String, String> getBackupRecoveryAlbum(final Context context, final String backupId,
            final String backupAlbumId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // デバイスID
        params.put("deviceId", AppData.getDeviceId(context));
        // バックアップID
        params.put("backupId", backupId);
        // バックアップアルバムID
        params.put("backupAlbumId", backupAlbumId);

        return params;
    }

}
