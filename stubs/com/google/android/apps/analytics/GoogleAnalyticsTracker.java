/*
 * Stand-in for the old Google Analytics tracker (an analytics service no reachable registry serves).
 * It keeps its settings and, in memory, the events and page views tracked (getTracked()); it sends
 * nothing: dispatch() has nothing to send and answers false.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private final String[] customVars = new String[6];
    private final List<String> tracked = new CopyOnWriteArrayList<String>();
    private boolean anonymizeIp;
    private boolean debug;
    private boolean dryRun;
    private int sampleRate = 100;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The account and context are ignored and no session starts; the real tracker ties hits to
     * that account and sends them to Google Analytics.
     */
    public void startNewSession(String accountId, Context context) {
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void stopSession() {
    }

    public void trackEvent(String category, String action, String label, int value) {
        tracked.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void trackPageView(String path) {
        tracked.add(path);
    }

    /** The events ("category/action/label/value") and page views (the path) tracked, oldest first. */
    public List<String> getTracked() {
        return tracked;
    }

    public void addItem(Item item) {
    }

    public void addTransaction(Transaction transaction) {
    }

    public void clearTransactions() {
    }

    public void trackTransactions() {
    }

    public boolean dispatch() {
        return false;
    }

    public boolean getAnonymizeIp() {
        return anonymizeIp;
    }

    public void setAnonymizeIp(boolean anonymizeIp) {
        this.anonymizeIp = anonymizeIp;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int rate) {
        this.sampleRate = rate;
    }

    public String getVisitorCustomVar(int index) {
        return index > 0 && index < customVars.length ? customVars[index] : null;
    }

    public boolean setCustomVar(int index, String name, String value, int scope) {
        if (index < 1 || index >= customVars.length) {
            return false;
        }
        // Only the value is kept; the real tracker also keeps the name and scope.
        customVars[index] = value;
        return true;
    }

    public boolean setCustomVar(int index, String name, String value) {
        return setCustomVar(index, name, value, 3);
    }

    public void setDispatchPeriod(int dispatchPeriod) {
    }

    public void setProductVersion(String name, String version) {
    }

    public boolean setReferrer(String referrer) {
        return referrer != null;
    }
}
