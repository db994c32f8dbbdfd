/*
 * Stand-in for the shake sharing API (AlbumShareShakeConformActivity sends, OthersShakeRecevieActivity
 * receives). Each find is a shake: it pairs with a shake of the other side made within WINDOW ms and
 * DISTANCE degrees; else it waits there and the phone, still shaking, asks again. The side that waited
 * learns the pairing on its next find. The sender's photos are kept as the server's files until the
 * receiver finishes.
 */
package jp.co.solnevan.mtl.standin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShakeApi {

    /** The paths this class answers. */
    public static final List<String> PATHS = Arrays.asList("/v1/shake/snd/find", "/v1/shake/snd/photo",
            "/v2/shake/rcv/find", "/v2/shake/rcv/photo", "/v1/shake/rcv/finish");

    /** How far apart two shakes may be to pair: in time (ms) and in latitude/longitude (degrees). */
    public static final long WINDOW = 10000;
    public static final double DISTANCE = 0.01;

    /** Where the photos are served (UrlBuilderUtil.toServerUrl sends it to this server). */
    private static final String FILE_HOST = "https://photo-share.example";

    /** A pairing: the sender's album (its find parameters) and the photos it sent, by seq. */
    public static class Share {
        public String shareId;
        public Map<String, String> album;
        public Map<String, Map<String, String>> photos = new LinkedHashMap<String, Map<String, String>>();
        long time;
    }

    /** A shake waiting for its partner. */
    private static class Shake {
        String who;
        Map<String, String> params;
        byte[] thumbnail;
        long time;
    }

    private final StandInServer server;
    private final Map<String, Share> shares = new LinkedHashMap<String, Share>();
    private final Map<String, Shake> waiting = new LinkedHashMap<String, Shake>();
    /** Pairings not yet told to the side that waited, by its who ("snd:"/"rcv:" + device id). */
    private final Map<String, Share> untold = new LinkedHashMap<String, Share>();
    private int lastId;

    ShakeApi(StandInServer server) {
        this.server = server;
    }

    synchronized Object answer(StandInServer.Request req) throws UnsupportedEncodingException {
        Map<String, byte[]> files = parseMultipart(req);
        Map<String, String> p = req.params;
        if (req.path.endsWith("/find")) {
            return find(req.path.contains("/snd/"), p, files.get("thumbnail"));
        }
        Share share = shares.get(p.get("shareId"));
        if (share == null) {
            return error("no such share");
        }
        Map<String, Object> reply = ok();
        if (req.path.equals("/v1/shake/snd/photo")) {
            String path = "/shake/" + share.shareId + "/" + p.get("seq") + ("1".equals(p.get("isVideo")) ? ".mp4" : ".jpg");
            server.putFile(path, files.get("photo"));
            p.put("photo", FILE_HOST + path);
            share.photos.put(p.get("seq"), p);
        } else if (req.path.equals("/v2/shake/rcv/photo")) {
            List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
            for (String seq : p.get("seqs").split(",")) {
                if (share.photos.containsKey(seq)) {
                    photos.add(share.photos.get(seq));
                }
            }
            reply.put("photos", photos);
        } else {
            shares.remove(share.shareId);
        }
        return reply;
    }

    /** A shake of the sender (with its album) or of the receiver: the pairing's id, once paired. */
    private Object find(boolean sender, Map<String, String> p, byte[] thumbnail) {
        long now = System.currentTimeMillis();
        String who = (sender ? "snd:" : "rcv:") + p.get("deviceId");
        Share share = untold.remove(who);
        if (share == null || now - share.time > WINDOW) {
            share = null;
            Shake other = null;
            for (Shake shake : waiting.values()) {
                if (shake.who.startsWith(sender ? "rcv:" : "snd:") && now - shake.time <= WINDOW
                        && near(shake.params, p, "latitude") && near(shake.params, p, "longitude")) {
                    other = shake;
                }
            }
            Shake mine = new Shake();
            mine.who = who;
            mine.params = p;
            mine.thumbnail = thumbnail;
            mine.time = now;
            if (other == null) {
                waiting.put(who, mine);
                return ok();
            }
            waiting.remove(other.who);
            Shake snd = sender ? mine : other;
            share = new Share();
            share.shareId = String.valueOf(++lastId);
            share.album = snd.params;
            share.time = now;
            if (snd.thumbnail != null) {
                server.putFile("/shake/" + share.shareId + "/thumbnail.jpg", snd.thumbnail);
            }
            shares.put(share.shareId, share);
            untold.put(other.who, share);
        }
        Map<String, Object> reply = ok();
        reply.put("shareId", share.shareId);
        if (!sender) {
            for (String key : new String[] {"albumName", "photoCount", "videoCount", "tagColor", "skinId", "cover"}) {
                reply.put(key, share.album.get(key));
            }
            reply.put("thumbnail", FILE_HOST + "/shake/" + share.shareId + "/thumbnail.jpg");
        }
        return reply;
    }

    private static boolean near(Map<String, String> a, Map<String, String> b, String key) {
        return Math.abs(Double.parseDouble(a.get(key)) - Double.parseDouble(b.get(key))) <= DISTANCE;
    }

    /** The open pairings (a finished one is closed). */
    public synchronized List<Share> getShares() {
        return new ArrayList<Share>(shares.values());
    }

    static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "1");
        return reply;
    }

    static Map<String, Object> error(String desc) {
        Map<String, String> error = new LinkedHashMap<String, String>();
        error.put("code", "1");
        error.put("desc", desc);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "0");
        reply.put("error", error);
        return reply;
    }

    /** multipart/form-data (ApiManager.httpPostRequest with files): the text parts into req.params, the files returned. */
    static Map<String, byte[]> parseMultipart(StandInServer.Request req) throws UnsupportedEncodingException {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String body = new String(req.body, "ISO-8859-1");
        if (!body.startsWith("--")) {
            return parts;
        }
        String boundary = "\r\n" + body.substring(0, body.indexOf("\r\n"));
        int start = boundary.length() - 2;
        while (body.startsWith("\r\n", start)) {
            int headerEnd = body.indexOf("\r\n\r\n", start);
            int end = body.indexOf(boundary, headerEnd);
            String headers = body.substring(start, headerEnd);
            int n = headers.indexOf("name=\"") + 6;
            String name = headers.substring(n, headers.indexOf('"', n));
            byte[] value = Arrays.copyOfRange(req.body, headerEnd + 4, end);
            if (headers.contains("filename=")) {
                parts.put(name, value);
            } else {
                req.params.put(name, new String(value, "UTF-8"));
            }
            start = end + boundary.length();
        }
        return parts;
    }
}
