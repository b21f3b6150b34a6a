package ch.pete.wakeupwell.wear;

import android.app.Application;

public class WearableApp extends Application {

    Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler is kept in this package-visible field before the replacement is
        // installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
