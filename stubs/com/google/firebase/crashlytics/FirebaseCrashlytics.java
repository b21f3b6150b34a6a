// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, not
// served): there is no report server, so what it is given goes to the log (tag
// FirebaseCrashlytics) and stays in memory, readable with getRecordedExceptions()
// and getCustomKeys() (stand-in only) so a run can show it. Collection off keeps
// recording here, as the real library keeps reports on the device until collection is on.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        // A null throwable is stored and logged here, while the real library ignores null with a
        // warning.
        recordedExceptions.add(throwable);
        Log.w(TAG, "recordException (keys " + customKeys + ", user " + userId
                + (collectionEnabled ? "" : ", collection off") + ")", throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        // Keys and values are stored without limit here, while the real library keeps at most 64
        // keys and truncates long values.
        customKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "setUserId " + identifier);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }

    /** Stand-in only: the exceptions recorded so far, oldest first. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recordedExceptions);
    }

    /** Stand-in only: the custom keys set so far. */
    public synchronized Map<String, String> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }
}
