/*
 * Runs one Robolectric test from a plain main method, so the phone's main screen can be started
 * and inspected outside a test suite. main hands the nested Run class to JUnitCore, and Run builds
 * MainActivity, drains the main looper, prints every visible text through ScreenDump and saves a
 * PNG of the decor view. The exit code is 0 only when the run had no failures, and each failure's
 * trace goes to standard error.
 */
package ch.pete.wakeupwell;

import android.os.Looper;
import android.view.View;

import ch.pete.wakeupwell.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the phone app (MobileApp + main.MainActivity) under Robolectric with the phone's
 * manifest, prints the texts on screen and writes target/phone-start.png.
 */
public class PhoneStart {

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner supply the Android environment that
        // Run needs; calling start() directly would run it without one.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the screen's width, height and density, so the PNG has the same size on
     * every machine. Native graphics mode makes view.draw produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // setup() drives the activity to resumed, but work posted to the main looper meanwhile
            // only runs on this idle, so the texts and image show the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            for (String text : ScreenDump.texts(screen)) {
                System.out.println(text);
            }
            // The path is relative, so the file lands in target below the working directory.
            File png = new File("target/phone-start.png");
            ScreenDump.png(screen, png);
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }
}
