/*
 * Stand-in for the Leanplum SDK (A/B tests and analytics service), which no reachable registry serves.
 * It talks to no server: start() marks the session started and calls the variables-changed handlers,
 * as the SDK does once its (here empty) variables are synced; a handler added after start is called at once.
 */
package com.leanplum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.leanplum.callbacks.VariablesChangedCallback;

public class Leanplum {
    private static boolean started = false;
    private static final List<VariablesChangedCallback> handlers = new ArrayList<VariablesChangedCallback>();

    public static void setAppIdForProductionMode(String appId, String accessKey) {
    }

    public static void setNetworkTimeout(int seconds, int downloadSeconds) {
    }

    public static void start(Context context) {
        started = true;
        // Handlers run at once inside start, unlike the SDK, which waits for its server.
        for (VariablesChangedCallback handler : new ArrayList<VariablesChangedCallback>(handlers)) {
            handler.variablesChanged();
        }
    }

    public static boolean hasStartedAndRegisteredAsDeveloper() {
        return false;
    }

    public static void addVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.add(handler);
        if (started) {
            handler.variablesChanged();
        }
    }

    public static void removeVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.remove(handler);
    }

    public static void track(String event, Map<String, ?> params) {
    }
}
