/*
 * Sets up the wearable application. It installs CrashHandler as the default uncaught-exception
 * handler while keeping the previous one in defaultHandler, and builds the WearComponent that
 * getWearComponent() hands out. It then initializes Firebase, routes ExceptionLogger to
 * Crashlytics and sends Analytics events to WearHelper.logGaEvent.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ch.pete.wakeupwell.BuildConfig;
import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.ExceptionLogger;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.logging.Analytics;
import ch.pete.wakeupwell.wear.di.WearComponent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;

public class WearableApp extends App {

    Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);
    private WearComponent wearComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler is read before it is replaced, so it stays reachable through
        // defaultHandler for CrashHandler, which receives this app.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        wearComponent = new WearComponent(this);
        // The manifest's FirebaseInitProvider does not run under every host.
        FirebaseApp.initializeApp(this);
        // crash reporting and tracking hooks, as on the phone
        ExceptionLogger.setHandler(e -> {
            FirebaseCrashlytics.getInstance().recordException(e);
            // The handlers are Kotlin functions, so each lambda returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // The preferences are fetched once and captured by the tracking lambda.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Analytics.setTrackingHandler((category, action, label, value) -> {
            WearHelper.logGaEvent(category, action, label, value, prefs, this);
            return Unit.INSTANCE;
        });
    }

    /**
     * Throws ClassCastException if the application context is not a WearableApp.
     */
    public static WearComponent getWearComponent(Context context) {
        return ((WearableApp) context.getApplicationContext()).wearComponent;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
