/* Stand-in for the Localytics analytics SDK, which no reachable registry serves: records nothing, sends nothing. */
package com.localytics.android;

import java.util.Map;

import android.content.Context;

public class LocalyticsSession {
    public LocalyticsSession(Context context, String appKey) {
    }

    public void open() {
    }

    public void close() {
    }

    public void upload() {
    }

    public void tagScreen(String screen) {
    }

    public void tagEvent(String event, Map<String, String> attributes) {
    }
}
