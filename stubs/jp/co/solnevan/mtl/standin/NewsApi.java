/*
 * Stand-in for the app's user, metadata and news API as the home screen calls it (CommonUtils.sendUserInfoApi,
 * GetMetadataTask, HomeActivity.getNotificationBadge): /v1/user keeps each device's settings, /v1/metadata
 * answers the metadata set (task/GetMetadataJsonData), /v1/news/notifications the news and activities held,
 * newest first, in the shape of api/news/NotificationsJsonData.
 */
package jp.co.solnevan.mtl.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsApi {

    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, Object> metadata = new ConcurrentHashMap<String, Object>();
    private final List<Map<String, String>> news = new CopyOnWriteArrayList<Map<String, String>>();
    private final List<Map<String, String>> activities = new CopyOnWriteArrayList<Map<String, String>>();

    /** Answers /v1/user, /v1/metadata and /v1/news/notifications. */
    Object answer(StandInServer.Request req) {
        if (req.path.equals("/v1/user")) {
            users.put(req.params.get("deviceId"), req.params);
            return status();
        }
        if (req.path.equals("/v1/metadata")) {
            Map<String, Object> reply = status();
            reply.putAll(metadata);
            return reply;
        }
        // activities after lastActivityId (ids count up), newest first
        String last = req.params.get("lastActivityId");
        List<Map<String, String>> newActivities = new ArrayList<Map<String, String>>();
        for (Map<String, String> activity : activities) {
            if (last == null || last.length() == 0 || Long.parseLong(activity.get("id")) > Long.parseLong(last)) {
                newActivities.add(0, activity);
                last = activity.get("id");
            }
        }
        List<Map<String, String>> newsList = new ArrayList<Map<String, String>>(news);
        Collections.reverse(newsList);
        Map<String, Object> reply = status();
        reply.put("lastActivityId", last);
        reply.put("news", newsList);
        reply.put("activities", newActivities);
        return reply;
    }

    private Map<String, Object> status() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", "1");
        return reply;
    }

    /** A metadata field (critical, latest, store, icon, albumNameHint, apps). */
    public void setMetadata(String name, Object value) {
        metadata.put(name, value);
    }

    /** A news item (NotificationsJsonData.News), newer than those added before. */
    public void addNews(String id, String newsType, String newsDesc, String newsUrl, String datetime) {
        Map<String, String> item = new LinkedHashMap<String, String>();
        item.put("id", id);
        item.put("newsType", newsType);
        item.put("newsDesc", newsDesc);
        item.put("newsUrl", newsUrl);
        item.put("datetime", datetime);
        news.add(item);
    }

    /** An activity (NotificationsJsonData.Activities) with a numeric id greater than those added before. */
    public void addActivity(String id, String newsType, String newsDesc, String shareId, String datetime) {
        Map<String, String> item = new LinkedHashMap<String, String>();
        item.put("id", id);
        item.put("newsType", newsType);
        item.put("newsDesc", newsDesc);
        item.put("shareId", shareId);
        item.put("datetime", datetime);
        item.put("createDatetime", datetime);
        activities.add(item);
    }

    /** The settings /v1/user received for a device (deviceToken, pushNotification, ...), or null. */
    public Map<String, String> getUser(String deviceId) {
        return users.get(deviceId);
    }
}
