/*
 * Stand-in for the URL sharing API (AlbumShareUrl*Activity, OthersOptionShareUrl*Activity): keeps each
 * album sent under the share id and key it issues, with an expiry, and its photos as the server's files.
 */
package jp.co.solnevan.mtl.standin;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UrlShareApi {

    /** The paths this class answers. */
    public static final List<String> PATHS = Arrays.asList("/v1/key/snd", "/v1/key/snd/photo", "/v2/key/snd/get",
            "/v3/urlshare/list", "/v1/urlshare/extension", "/v1/urlshare/delete");

    /** How long a shared album stays (and how much an extension adds). */
    public static final long TERM = 30L * 24 * 60 * 60 * 1000;

    /** Where the photos are served (UrlBuilderUtil.toServerUrl sends it to this server). */
    private static final String FILE_HOST = "https://photo-album.example";

    /** A shared album: the parameters the app sent, its photos' parameters, its key and expiry. */
    public static class Album {
        public Map<String, String> params;
        public List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
        public String shareId;
        public String inviteCd;
        public long expire;
    }

    private final StandInServer server;
    /** The albums by share id, in the order sent. */
    private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
    private int lastId;

    UrlShareApi(StandInServer server) {
        this.server = server;
    }

    synchronized Object answer(StandInServer.Request req) throws UnsupportedEncodingException {
        Map<String, byte[]> files = ShakeApi.parseMultipart(req);
        Map<String, String> p = req.params;
        if (req.path.equals("/v1/key/snd")) {
            return send(p, files);
        } else if (req.path.equals("/v2/key/snd/get")) {
            return get(p.get("inviteCd"), p.get("keyword"));
        } else if (req.path.equals("/v3/urlshare/list")) {
            return list(p);
        }
        Album album = albums.get(p.get("shareId"));
        if (album == null || !album.params.get("deviceId").equals(p.get("deviceId"))) {
            return ShakeApi.error("no such album");
        }
        Map<String, Object> reply = ShakeApi.ok();
        if (req.path.equals("/v1/key/snd/photo")) {
            String path = "/urlshare/" + album.shareId + "/" + p.get("seq") + ("1".equals(p.get("isVideo")) ? ".mp4" : ".jpg");
            server.putFile(path, files.get("photo"));
            p.put("photo", FILE_HOST + path);
            album.photos.add(p);
        } else if (req.path.equals("/v1/urlshare/extension")) {
            album.expire = Math.max(album.expire, System.currentTimeMillis()) + TERM;
            reply.put("expireDatetime", utc(album.expire));
        } else {
            albums.remove(album.shareId);
        }
        return reply;
    }

    /** /v1/key/snd: a new album, its thumbnail kept as a file. */
    private Object send(Map<String, String> params, Map<String, byte[]> files) {
        Album album = new Album();
        album.params = params;
        album.shareId = String.valueOf(++lastId);
        album.inviteCd = "K" + Integer.toHexString(album.shareId.hashCode() * 7919 + 4242);
        album.expire = System.currentTimeMillis() + TERM;
        server.putFile("/urlshare/" + album.shareId + "/thumbnail.jpg", files.get("thumbnail"));
        albums.put(album.shareId, album);
        Map<String, Object> reply = ShakeApi.ok();
        reply.put("shareId", album.shareId);
        reply.put("shareUrl", shareUrl(album));
        reply.put("inviteCd", album.inviteCd);
        reply.put("keyword", album.params.get("keyword"));
        return reply;
    }

    /** /v2/key/snd/get: the album of the key, if not expired and the keyword (if it has one) matches. */
    private Object get(String inviteCd, String keyword) {
        for (Album album : albums.values()) {
            if (!album.inviteCd.equals(inviteCd) || album.expire < System.currentTimeMillis()) {
                continue;
            }
            String own = album.params.get("keyword");
            if (own != null && own.length() > 0 && !own.equals(keyword)) {
                return ShakeApi.error("wrong keyword");
            }
            Map<String, Object> reply = ShakeApi.ok();
            reply.put("shareId", album.shareId);
            for (String key : new String[] {"albumName", "tagColor", "skinId", "cover"}) {
                reply.put(key, album.params.get(key));
            }
            reply.put("photos", album.photos);
            return reply;
        }
        return ShakeApi.error("no such album");
    }

    /** /v3/urlshare/list: a page of the device's albums. */
    private Object list(Map<String, String> p) {
        int size = Integer.parseInt(p.get("pageSize"));
        int from = (Integer.parseInt(p.get("page")) - 1) * size;
        List<Map<String, String>> page = new ArrayList<Map<String, String>>();
        int i = 0;
        for (Album album : albums.values()) {
            if (!album.params.get("deviceId").equals(p.get("deviceId")) || i++ < from || page.size() >= size) {
                continue;
            }
            int videos = 0;
            for (Map<String, String> photo : album.photos) {
                videos += "1".equals(photo.get("isVideo")) ? 1 : 0;
            }
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("shareId", album.shareId);
            item.put("shareUrl", shareUrl(album));
            item.put("albumName", album.params.get("albumName"));
            item.put("thumbnail", FILE_HOST + "/urlshare/" + album.shareId + "/thumbnail.jpg");
            item.put("photoCount", String.valueOf(album.photos.size() - videos));
            item.put("videoCount", String.valueOf(videos));
            item.put("expireDatetime", utc(album.expire));
            page.add(item);
        }
        Map<String, Object> reply = ShakeApi.ok();
        reply.put("albums", page);
        return reply;
    }

    /** The link the app's intent filter takes: p=1 when the album asks for its keyword. */
    private static String shareUrl(Album album) {
        String keyword = album.params.get("keyword");
        return "cameranalbum://urlshare?key=" + album.inviteCd + "&p=" + (keyword != null && keyword.length() > 0 ? 1 : 0);
    }

    public synchronized List<Album> getAlbums() {
        return new ArrayList<Album>(albums.values());
    }

    /** Sets an album's expiry (e.g. to the past). */
    public synchronized void setExpire(String shareId, long expire) {
        albums.get(shareId).expire = expire;
    }

    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }
}
