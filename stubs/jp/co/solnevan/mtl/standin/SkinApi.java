/*
 * Stand-in for the skin server (StandInServer delegates /v1/skins and /v1/skins/download here): a list in
 * the shape api/SkinApiData reads, and a skin's zip (properties.json and its images) made from what it holds.
 * A skin's thumbnail and preview are kept as the server's files; its unlock image is one too. Also the
 * status update with an image that the unlock tweet sends to the Twitter stand-in.
 */
package jp.co.solnevan.mtl.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;

public class SkinApi {

    /** Host of the skins' image URLs (toServerUrl sends them to the server). */
    private static final String IMAGES = "https://skin-images.example/skins/";

    private final StandInServer server;
    private final Map<String, Map<String, Object>> infos = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> zips = new LinkedHashMap<String, byte[]>();

    SkinApi(StandInServer server) {
        this.server = server;
    }

    synchronized Object answer(StandInServer.Request req) throws IOException {
        if (req.path.equals("/v1/skins")) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("status", "1");
            reply.put("skins", new ArrayList<Map<String, Object>>(infos.values()));
            reply.put("count", infos.size());
            return reply;
        }
        if (req.path.equals("/v1/skins/download")) {
            return zips.get(req.params.get("skinId"));
        }
        return updateWithMedia(req);
    }

    /**
     * twitter4j posts a status with an image (a skin's unlock tweet) as multipart: its status goes to
     * OthersApi's statuses/update.json, which checks the token and keeps it.
     */
    private Object updateWithMedia(StandInServer.Request req) throws IOException {
        Matcher status = Pattern.compile("name=\"status\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
                .matcher(new String(req.body, "ISO-8859-1"));
        if (!status.find()) {
            return null;
        }
        req.params.put("status", new String(status.group(1).getBytes("ISO-8859-1"), "UTF-8"));
        req.path = "/1.1/statuses/update.json";
        return server.others.answer(req);
    }

    /**
     * Offers a skin (or a new version of it): its properties.json (its name and summary are listed) and
     * images by file name, which must hold thumbnail.png and preview.png. lock as SkinApiData reads it
     * (0 none, 1 tweet, 3 app); a locked skin's unlock tweet carries unlockMessage.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addSkin(String skinId, String version, int lock, String unlockMessage,
            String properties, Map<String, byte[]> images) throws IOException {
        Map<String, Object> props = new Gson().fromJson(properties, Map.class);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("skinId", skinId);
        info.put("viewOrder", infos.containsKey(skinId) ? infos.get(skinId).get("viewOrder") : 10000 + infos.size());
        info.put("skinName", props.get("name"));
        info.put("skinDesc", props.get("summary"));
        info.put("thumbnail", IMAGES + skinId + "/thumbnail.png");
        info.put("preview", IMAGES + skinId + "/preview.png");
        info.put("lock", String.valueOf(lock));
        info.put("unlockTitle", en("Tweet to unlock"));
        info.put("unlockMessage", en(unlockMessage));
        info.put("unlockURL", en("https://cameran.example/skins/" + skinId));
        info.put("unlockImage", en(server.getBaseUrl() + "/skins/" + skinId + "/preview.png"));
        info.put("invalid", "0");
        info.put("skinLastUpdate", version);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("properties.json"));
        zip.write(properties.getBytes("UTF-8"));
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            zip.putNextEntry(new ZipEntry(image.getKey()));
            zip.write(image.getValue());
            server.putFile("/skins/" + skinId + "/" + image.getKey(), image.getValue());
        }
        zip.close();
        info.put("skinSize", bytes.size());
        infos.put(skinId, info);
        zips.put(skinId, bytes.toByteArray());
    }

    /** Withdraws a skin: it stays in the list marked invalid. */
    public synchronized void withdrawSkin(String skinId) {
        infos.get(skinId).put("invalid", "1");
        zips.remove(skinId);
    }

    private static Map<String, String> en(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("en", text);
        return map;
    }
}
