/*
 * Stand-in for the servers the others tab calls (StandInServer delegates them here): news and activities
 * (/v1/news/notifications), a skin's detail (/v1/skins/info), the user's push setting (/v1/user),
 * the FAQ (faq.json), the metadata (/v1/metadata), and a plain Twitter for twitter4j (its system
 * properties twitter4j.restBaseURL = base + "/1.1/", twitter4j.oauth.*URL = base + "/oauth/...").
 */
package jp.co.solnevan.mtl.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OthersApi {

    private final List<Map<String, String>> news = new CopyOnWriteArrayList<Map<String, String>>();
    private final List<Map<String, String>> activities = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, Map<String, Object>> skins = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, List<Map<String, Object>>> faq = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Object> metadata = new LinkedHashMap<String, Object>();
    private final List<Map<String, Object>> apps = new CopyOnWriteArrayList<Map<String, Object>>();
    private int sequence;

    // Twitter: request token -> {callback, verifier, screen_name}, access token -> screen name
    private final Map<String, Map<String, String>> requestTokens = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final List<Map<String, String>> statuses = new CopyOnWriteArrayList<Map<String, String>>();
    private volatile String signedIn;

    Object answer(StandInServer.Request req) {
        switch (req.path) {
        case "/v1/news/notifications": return notifications(req);
        case "/v1/skins/info": return skinInfo(req);
        case "/v1/user": return user(req);
        case "/app/info/android/faq.json": return faq.isEmpty() ? null : one("faq", faq);
        case "/v1/metadata": return metadata(req);
        case "/oauth/request_token": return requestToken(req);
        case "/oauth/authorize": return authorize(req);
        case "/oauth/access_token": return accessToken(req);
        case "/1.1/account/verify_credentials.json": return twitterUser(accessTokens.get(oauth(req, "oauth_token")));
        // Only a screen name that holds an access token is found, unlike Twitter, which looks up
        // any user by id.
        case "/1.1/users/show.json": return twitterUser(screenNameOf(req.params.get("user_id")));
        case "/1.1/statuses/update.json": return updateStatus(req);
        default: return null;
        }
    }

    // ---- news and activities

    /** A news item for everyone (NotificationsJsonData.News's fields: newsType, newsDesc, datetime, ...). */
    public synchronized void addNews(Map<String, String> item) {
        Map<String, String> copy = new LinkedHashMap<String, String>(item);
        copy.put("id", String.valueOf(++sequence));
        news.add(copy);
    }

    /** An activity for one device (NotificationsJsonData.Activities's fields). */
    public synchronized void addActivity(String deviceId, Map<String, String> item) {
        Map<String, String> copy = new LinkedHashMap<String, String>(item);
        copy.put("id", String.valueOf(++sequence));
        copy.put("deviceId", deviceId);
        activities.add(copy);
    }

    /** All news, newest first, and the device's activities after lastActivityId. */
    private Object notifications(StandInServer.Request req) {
        String last = req.params.get("lastActivityId");
        long lastId = last == null || last.isEmpty() ? 0 : Long.parseLong(last);
        List<Map<String, String>> newsList = new ArrayList<Map<String, String>>(news);
        Collections.sort(newsList, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("datetime").compareTo(a.get("datetime"));
            }
        });
        List<Map<String, String>> activityList = new ArrayList<Map<String, String>>();
        long max = lastId;
        for (Map<String, String> activity : activities) {
            long id = Long.parseLong(activity.get("id"));
            if (id > lastId && activity.get("deviceId").equals(req.params.get("deviceId"))) {
                activityList.add(activity);
                max = Math.max(max, id);
            }
        }
        Map<String, Object> reply = ok();
        reply.put("lastActivityId", max > 0 ? String.valueOf(max) : null);
        reply.put("news", newsList);
        reply.put("activities", activityList);
        return reply;
    }

    // ---- skins, user, FAQ, metadata

    /** A skin's detail (SkinApiData.SkinApiInfoData's fields). */
    public void addSkin(String skinId, Map<String, Object> info) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(info);
        copy.put("skinId", skinId);
        skins.put(skinId, copy);
    }

    private Object skinInfo(StandInServer.Request req) {
        Map<String, Object> skin = skins.get(req.params.get("skinId"));
        if (skin == null) {
            return error("skin not found");
        }
        Map<String, Object> reply = ok();
        reply.putAll(skin);
        return reply;
    }

    /** A set (ParamUtil.getUserset: it carries pushNotification) stores the device's settings; a get returns them. */
    private Object user(StandInServer.Request req) {
        String deviceId = req.params.get("deviceId");
        if (req.params.containsKey("pushNotification")) {
            users.put(deviceId, new LinkedHashMap<String, String>(req.params));
            return ok();
        }
        Map<String, String> user = users.get(deviceId);
        if (user == null) {
            return error("user not found");
        }
        Map<String, Object> reply = ok();
        reply.put("pushNotification", user.get("pushNotification"));
        return reply;
    }

    /** The settings last stored for the device (deviceToken, pushNotification, ...), or null. */
    public Map<String, String> getUser(String deviceId) {
        return users.get(deviceId);
    }

    /** A question of the FAQ in a language, under a section title. */
    public synchronized void addFaq(String language, String section, String question, String url) {
        List<Map<String, Object>> sections = faq.get(language);
        if (sections == null) {
            faq.put(language, sections = new ArrayList<Map<String, Object>>());
        }
        Map<String, Object> found = null;
        for (Map<String, Object> s : sections) {
            if (s.get("title").equals(section)) {
                found = s;
            }
        }
        if (found == null) {
            found = one("title", section);
            found.put("faq", new ArrayList<Map<String, Object>>());
            sections.add(found);
        }
        Map<String, Object> item = one("title", question);
        item.put("url", url);
        ((List<Map<String, Object>>) found.get("faq")).add(item);
    }

    /** A metadata value (GetMetadataJsonData's fields: critical, latest, store, icon, albumNameHint). */
    public void putMetadata(String name, String value) {
        metadata.put(name, value);
    }

    /** A recommended app of the metadata (names by language code). */
    public void addApp(String icon, Map<String, String> name, String appPackage, String appActivityClass) {
        Map<String, Object> app = one("icon", icon);
        app.put("name", name);
        app.put("appPackage", appPackage);
        app.put("appActivityClass", appActivityClass);
        apps.add(app);
    }

    private Object metadata(StandInServer.Request req) {
        Map<String, Object> reply = ok();
        reply.putAll(metadata);
        if (!apps.isEmpty()) {
            reply.put("apps", apps);
        }
        return reply;
    }

    // ---- Twitter

    /** The Twitter user signed in on the stand-in's authorize page. */
    public void signIn(String screenName) {
        signedIn = screenName;
    }

    /** The statuses posted (screen_name, status). */
    public List<Map<String, String>> getStatuses() {
        return statuses;
    }

    private synchronized Object requestToken(StandInServer.Request req) {
        String token = "rt" + (++sequence);
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("callback", oauth(req, "oauth_callback"));
        requestTokens.put(token, entry);
        return "oauth_token=" + token + "&oauth_token_secret=" + token + "s&oauth_callback_confirmed=true";
    }

    /** The authorize page: a link back to the callback with the verifier, for the user signed in. */
    private synchronized Object authorize(StandInServer.Request req) {
        String token = req.params.get("oauth_token");
        Map<String, String> entry = token == null ? null : requestTokens.get(token);
        // Twitter shows its own sign-in form here; this page only links back to the callback, and
        // only after signIn has named a user.
        if (entry == null || signedIn == null) {
            return "<html><body>Sign in to Twitter</body></html>";
        }
        String verifier = "v" + (++sequence);
        entry.put("verifier", verifier);
        entry.put("screen_name", signedIn);
        return "<html><body><a href=\"" + entry.get("callback") + "?oauth_token=" + token + "&oauth_verifier="
                + verifier + "\">Authorize app</a></body></html>";
    }

    private synchronized Object accessToken(StandInServer.Request req) {
        Map<String, String> entry = requestTokens.get(String.valueOf(oauth(req, "oauth_token")));
        // A wrong or absent verifier gives null here, where Twitter answers with an HTTP error;
        // the token secret is never checked.
        if (entry == null || entry.get("verifier") == null || !entry.get("verifier").equals(oauth(req, "oauth_verifier"))) {
            return null;
        }
        requestTokens.remove(oauth(req, "oauth_token"));
        String screenName = entry.get("screen_name");
        String token = userId(screenName) + "-at" + (++sequence);
        accessTokens.put(token, screenName);
        return "oauth_token=" + token + "&oauth_token_secret=" + token + "s&user_id=" + userId(screenName)
                + "&screen_name=" + screenName;
    }

    private Object updateStatus(StandInServer.Request req) {
        String screenName = accessTokens.get(String.valueOf(oauth(req, "oauth_token")));
        if (screenName == null) {
            return null;
        }
        Map<String, String> status = new LinkedHashMap<String, String>();
        status.put("screen_name", screenName);
        status.put("status", req.params.get("status"));
        statuses.add(status);
        // The id is the count of posts so far, and the same text can be posted twice; Twitter
        // assigns its own ids and refuses a duplicate status.
        Map<String, Object> reply = one("id", statuses.size());
        reply.put("text", req.params.get("status"));
        reply.put("user", twitterUser(screenName));
        return reply;
    }

    private Object twitterUser(String screenName) {
        if (screenName == null) {
            return null;
        }
        Map<String, Object> user = one("id", userId(screenName));
        user.put("name", screenName);
        user.put("screen_name", screenName);
        user.put("profile_image_url_https", "https://pbs.twimg.example/" + screenName + ".png");
        return user;
    }

    private static long userId(String screenName) {
        // Ids come from the screen name's hashCode, so two names can share one id; Twitter gives
        // each account its own id.
        return Math.abs((long) screenName.hashCode());
    }

    private String screenNameOf(String userId) {
        for (String screenName : accessTokens.values()) {
            if (String.valueOf(userId(screenName)).equals(userId)) {
                return screenName;
            }
        }
        return null;
    }

    /** An OAuth parameter: a form parameter or one of the Authorization header. */
    private static String oauth(StandInServer.Request req, String name) {
        // Values are read without checking the OAuth signature or any token secret, and a form
        // parameter wins over the header; Twitter itself rejects a request whose signature does
        // not match.
        String header = req.headers.getFirst("Authorization");
        if (req.params.containsKey(name) || header == null) {
            return req.params.get(name);
        }
        for (String part : header.replaceFirst("^OAuth ", "").split(",")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                try {
                    return java.net.URLDecoder.decode(pair[1].replace("\"", ""), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    // ---- replies

    private static Map<String, Object> one(String name, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(name, value);
        return map;
    }

    private static Map<String, Object> ok() {
        return one("status", "1");
    }

    private static Map<String, Object> error(String desc) {
        Map<String, Object> reply = one("status", "0");
        reply.put("error", one("desc", desc));
        return reply;
    }
}
