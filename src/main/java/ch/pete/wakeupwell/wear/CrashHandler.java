/*
 * Turns an uncaught Throwable into a saved report, then delegates to the handler kept in
 * WearableApp.defaultHandler. The Throwable goes through Java serialization,
 * ErrorReportService.reportDataMap wraps those bytes, and the DataMap's own bytes are written out.
 */
package ch.pete.wakeupwell.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Saves each uncaught exception as a report file in the "exceptions" app dir (the DataMap that
 * ErrorReportService sends, which ReportWorker sends later) and hands it on to the previous
 * handler.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final WearableApp app;

    CrashHandler(WearableApp app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // A Throwable that refers to something not serializable fails here with an
            // IOException, so no report is saved, but the crash still goes on to the previous
            // handler.
            oos.writeObject(throwable);
            oos.close();

            DataMap dataMap = ErrorReportService.reportDataMap(bos.toByteArray());

            File dir = app.getDir("exceptions", Context.MODE_PRIVATE);
            // One report per crash, named by the current epoch milliseconds.
            FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".report"));
            out.write(dataMap.toByteArray());
            out.close();
        } catch (IOException e) {
            Log.e("CrashHandler", "crash report not saved", e);
        }
        // Runs after the save attempt, whatever its outcome; with no previous handler the
        // exception stops here.
        if (app.defaultHandler != null) {
            app.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
