/*
 * Stand-in for the app's weather API (GetWeatherApiTask): answers a weather code and a location code
 * derived from the date and place it is sent, and remembers each answer.
 */
package jp.co.solnevan.mtl.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherApi {

    public static final String PATH = "/v1/weather";

    private final List<Map<String, Object>> answers = new CopyOnWriteArrayList<Map<String, Object>>();

    /** datetime, latitude, longitude (locationCd optional): status 1, locationCd, weather 1..16. */
    Object answer(StandInServer.Request req) {
        String datetime = req.params.get("datetime");
        String lat = req.params.get("latitude");
        String lng = req.params.get("longitude");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (datetime == null || lat == null || lng == null) {
            reply.put("status", 0);
            return reply;
        }
        String locationCd = req.params.get("locationCd");
        if (locationCd == null) {
            locationCd = Math.round(Double.parseDouble(lat)) + "_" + Math.round(Double.parseDouble(lng));
        }
        reply.put("status", 1);
        reply.put("locationCd", locationCd);
        reply.put("weather", String.valueOf(1 + Math.floorMod((datetime + locationCd).hashCode(), 16)));
        reply.put("datetime", datetime);
        answers.add(reply);
        return reply;
    }

    /** The answers given, each with status, locationCd, weather and the datetime asked. */
    public List<Map<String, Object>> getAnswers() {
        return answers;
    }
}
