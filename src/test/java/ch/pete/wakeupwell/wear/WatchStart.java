/*
 * Starts the watch main screen under Robolectric and waits until its alarms are loaded. startMain
 * is shared by the tests. main runs the nested Run test through JUnit, which prints the screen's
 * texts and any showing dialog's texts and writes a PNG of the screen. The exit status is 0 only
 * when the run passed.
 */
package ch.pete.wakeupwell.wear;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.wear.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the watch app (WearableApp + wear.main.MainActivity) under Robolectric with the watch's
 * manifest on a round watch screen, prints the texts on screen and writes target/watch-start.png.
 */
public class WatchStart {

    /**
     * Prints each failure's stack trace and exits with 1 on any failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the main screen and pumps the main looper until the alarms are loaded from the database (at most 10 s). */
    static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 rounds of 50 ms give about 10 s; each round idles the main looper, then sleeps so
        // loading done elsewhere can finish. The activity is returned even if loading never ended,
        // leaving the failure to the caller's checks.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View progress = activity.findViewById(ch.pete.wakeupwell.R.id.loadingProgressView);
            // A missing progress view keeps the loop waiting; GONE is taken as loaded.
            if (progress != null && progress.getVisibility() == View.GONE) {
                break;
            }
            Thread.sleep(50);
        }
        return activity;
    }

    @RunWith(WatchTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            MainActivity activity = startMain();
            View screen = activity.getWindow().getDecorView();
            for (String text : ScreenDump.texts(screen)) {
                System.out.println(text);
            }
            // getLatestDialog gives null when none was shown; only a dialog still showing is
            // printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (String text : ScreenDump.texts(dialog.getWindow().getDecorView())) {
                    System.out.println("dialog: " + text);
                }
            }
            File png = new File("target/watch-start.png");
            ScreenDump.png(screen, png);
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }
}
