// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served):
// there is no analytics server, so each logged event goes to the log (tag FirebaseAnalytics) and
// stays in memory, readable with getLoggedEvents() (stand-in only) so a run can show it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while the real getInstance uses it to reach the app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Every name and parameter is kept here, while the real library checks them and drops events
     * that break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            event.append(' ').append('{');
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
            event.append('}');
        }
        synchronized (loggedEvents) {
            loggedEvents.add(event.toString());
        }
        Log.i(TAG, "logEvent " + event);
    }

    /** Stand-in only: the events logged so far as "name {param=value, ...}", oldest first. */
    public List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public static class Event {
        public static final String SHARE = "share";

        protected Event() {
        }
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";

        protected Param() {
        }
    }
}
