/*
 * Stand-in for the URL backup API (OthersOptionUrlBackup*Activity): keeps each backup under the key it
 * issues (its backupId, the key of its recovery URL), with its albums and photos (as the server's files),
 * and hands a finished one back to whoever has the key and its password.
 */
package jp.co.solnevan.mtl.standin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackupApi {

    /** The paths this class answers. */
    public static final List<String> PATHS = Arrays.asList("/v1/backup", "/v1/backup/album", "/v1/backup/photo",
            "/v1/backup/finish", "/v1/backup/delete", "/v2/backup/recovery", "/v2/backup/recovery/album");

    /** Where the photos are served (UrlBuilderUtil.toServerUrl sends it to this server). */
    private static final String FILE_HOST = "https://album-backup.example";

    /** A backup: the parameters it was started with (deviceId, keyword), its albums; restorable once finished. */
    public static class Backup {
        public String backupId;
        public Map<String, String> params;
        public Map<String, Album> albums = new LinkedHashMap<String, Album>();
        public boolean finished;
    }

    /** An album of a backup: the parameters sent (albumName, skinId, tagColor, ...) and its photos'. */
    public static class Album {
        public String backupAlbumId;
        public Map<String, String> params;
        public List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
    }

    private final StandInServer server;
    private final Map<String, Backup> backups = new LinkedHashMap<String, Backup>();
    private int lastId;

    BackupApi(StandInServer server) {
        this.server = server;
    }

    synchronized Object answer(StandInServer.Request req) throws UnsupportedEncodingException {
        Map<String, byte[]> files = ShakeApi.parseMultipart(req);
        Map<String, String> p = req.params;
        Map<String, Object> reply = ShakeApi.ok();
        if (req.path.equals("/v1/backup")) {
            Backup backup = new Backup();
            backup.backupId = "B" + Integer.toHexString(++lastId * 7919 + 4242);
            backup.params = p;
            server.putFile("/backup/" + backup.backupId + "/thumbnail.jpg", files.get("thumbnail"));
            backups.put(backup.backupId, backup);
            reply.put("backupId", backup.backupId);
            reply.put("recoveryUrl", "cameranalbum://urlbackup?key=" + backup.backupId);
            return reply;
        }
        Backup backup = backups.get(p.get("backupId"));
        boolean recovery = req.path.startsWith("/v2/");
        if (backup == null || (recovery ? !backup.finished : !backup.params.get("deviceId").equals(p.get("deviceId")))) {
            return ShakeApi.error("no such backup");
        }
        Album album = backup.albums.get(p.get("backupAlbumId"));
        if (req.path.equals("/v1/backup/album")) {
            album = new Album();
            album.backupAlbumId = backup.backupId + "-" + (backup.albums.size() + 1);
            album.params = p;
            backup.albums.put(album.backupAlbumId, album);
            reply.put("backupAlbumId", album.backupAlbumId);
        } else if (req.path.equals("/v1/backup/photo")) {
            String path = "/backup/" + album.backupAlbumId + "/" + p.get("seq") + ("1".equals(p.get("isVideo")) ? ".mp4" : ".jpg");
            server.putFile(path, files.get("photo"));
            p.put("photo", FILE_HOST + path);
            album.photos.add(p);
        } else if (req.path.equals("/v1/backup/finish")) {
            backup.finished = true;
        } else if (req.path.equals("/v1/backup/delete")) {
            backups.remove(backup.backupId);
        } else if (req.path.equals("/v2/backup/recovery")) {
            boolean auth = backup.params.get("keyword").equals(p.get("keyword"));
            reply.put("auth", auth);
            if (!auth) {
                return reply;
            }
            List<Map<String, String>> albums = new ArrayList<Map<String, String>>();
            int photos = 0;
            for (Album a : backup.albums.values()) {
                Map<String, String> item = new LinkedHashMap<String, String>();
                item.put("backupAlbumId", a.backupAlbumId);
                albums.add(item);
                photos += a.photos.size();
            }
            reply.put("albumCount", String.valueOf(albums.size()));
            reply.put("photoCount", String.valueOf(photos));
            reply.put("albums", albums);
        } else if (album != null) {
            for (String key : new String[] {"albumName", "tagColor", "skinId", "cover"}) {
                reply.put(key, album.params.get(key));
            }
            reply.put("photos", album.photos);
        } else {
            return ShakeApi.error("no such album");
        }
        return reply;
    }

    /** The backups kept, finished or not, in the order started. */
    public synchronized List<Backup> getBackups() {
        return new ArrayList<Backup>(backups.values());
    }
}
