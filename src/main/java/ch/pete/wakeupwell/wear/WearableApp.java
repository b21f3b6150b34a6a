package ch.pete.wakeupwell.wear;

import android.content.Context;

import ch.pete.wakeupwell.BuildConfig;
import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.wear.di.WearComponent;

public class WearableApp extends App {

    Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);
    private WearComponent wearComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler is kept in this package-visible field before the replacement is
        // installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        wearComponent = new WearComponent(this);
    }

    /**
     * Throws ClassCastException if the application context is not a WearableApp.
     */
    public static WearComponent getWearComponent(Context context) {
        return ((WearableApp) context.getApplicationContext()).wearComponent;
    }

    public static WearComponent wearComponent(Context context) {
        return getWearComponent(context);
    }

    public static WearComponent appComponent(Context context) {
        return getWearComponent(context);
    }

    public static WearComponent getComponent(Context context) {
        return getWearComponent(context);
    }

    public static WearComponent getAppComponent(Context context) {
        return getWearComponent(context);
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
