/*
 * Runs the phone app and the watch app one after the other, each step a separate JUnit request for
 * a method of the nested Phone or Watch class. Each request gets its own Robolectric application,
 * database and preferences. Only the data layer store, cleared before and after, carries messages
 * and data between them. The order is needed: the phone sets the snooze time first. The watch
 * reads it, then sends back a crash, an error report, a wake-up, a new snooze time and a purchase
 * request. The phone checks all of these and buys premium, and finally the watch opens on the
 * purchase screen.
 */
package ch.pete.wakeupwell.wear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.TestSupport;
import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity;
import ch.pete.wakeupwell.wear.main.MainActivity;

import com.google.android.gms.wearable.DataLayerHost;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static ch.pete.wakeupwell.TestSupport.offMain;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the watch one after the other, as a user runs them: each step is one run of one
 * program (its own application, database and preferences); only the data layer store carries what
 * one program sends to the other. Prints what each run shows.
 */
public class PhoneAndWatchTest {
    /**
     * A raw key string is used so that both programs read and write the same preference, since the
     * two apps have different resources.
     */
    private static final String SNOOZE = "key_int_snooze_time";

    private static void run(Class<?> program, String step) {
        System.out.println("== " + program.getSimpleName().toLowerCase() + ": " + step);
        // Request.method runs just the one test method under its class's own runner. On failure,
        // the first failure's exception is rethrown with the step name, so the outer test fails at
        // that step.
        Result result = new JUnitCore().run(Request.method(program, step));
        if (!result.wasSuccessful()) {
            throw new AssertionError(step, result.getFailures().get(0).getException());
        }
    }

    @Test
    public void phoneAndWatchTogether() {
        // Clearing at the start means the Phone run sees only what this sequence sends.
        TestSupport.clearDataLayer();
        run(Phone.class, "changeSnoozeTimeTo20");
        run(Watch.class, "showSnoozeTimeRecordWakeupChangeSnoozeTimeTo15AndAskPhoneForPremium");
        run(Phone.class, "showWhatTheWatchSentThenBuyPremium");
        run(Watch.class, "openPurchaseScreen");
        TestSupport.clearDataLayer();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        private final Application app = RuntimeEnvironment.getApplication();

        @After
        public void tearDown() throws Exception {
            TestSupport.resetWorkManager();
        }

        @Test
        public void changeSnoozeTimeTo20() throws Exception {
            Robolectric.buildActivity(ch.pete.wakeupwell.main.MainActivity.class).setup();
            // as the settings screen records a change (SendToWearPreferenceFragment)
            App.commonComponentFrom(app).getSyncStore().getPreference(SNOOZE).setValueFromString("20");
        }

        @Test
        public void showWhatTheWatchSentThenBuyPremium() throws Exception {
            // Counts are taken before the main activity starts, so the wait below can require one
            // more of each from the watch.
            long crashes = crashes("crash on the watch");
            long reports = crashes("reported on the watch");
            ch.pete.wakeupwell.main.MainActivity main =
                    Robolectric.buildActivity(ch.pete.wakeupwell.main.MainActivity.class).setup().get();
            // Waits for all of these at once: snooze 15 from the watch, a new crash and a new
            // error report, a started activity from the watch's open-on-phone message, and exactly
            // one wake-up row, which is read off the main thread.
            waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt(SNOOZE, 0) == 15
                    && crashes("crash on the watch") > crashes && crashes("reported on the watch") > reports
                    && shadowOf(app).peekNextStartedActivity() != null
                    && offMain(() -> MobileApp.appComponentFrom(app).getDatabase().getWakeupDao()
                    .getAllWakeups().blockingGet()).size() == 1);
            System.out.println("snooze time " + PreferenceManager.getDefaultSharedPreferences(app).getInt(SNOOZE, 0));
            System.out.println("crash and error reports recorded: " + FirebaseCrashlytics.getInstance().getCustomKeys());
            System.out.println("wake-ups: 1");

            Intent opened = shadowOf(app).getNextStartedActivity();
            // The started intent is used to build a second main activity. That activity must open
            // with its navigation drawer showing.
            main = Robolectric.buildActivity(ch.pete.wakeupwell.main.MainActivity.class, opened).setup().get();
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            NavigationView navigation = main.findViewById(R.id.drawer);
            waitFor(() -> drawer.isDrawerOpen(navigation));
            System.out.println("main screen opened with the drawer open");

            String said = ch.pete.wakeupwell.Phone.premium(main);
            System.out.println("premium: " + said);
            // The premium flow must report that the purchase dialog was opened on the watch.
            assertEquals(app.getString(R.string.purchase_dialog_opened_on_wear), said);
        }

        private static long crashes(String message) {
            // Only exceptions whose message equals the given text exactly are counted.
            return FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                    .filter(e -> message.equals(e.getMessage())).count();
        }
    }

    @RunWith(WatchTestRunner.class)
    @Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
    public static class Watch {
        private final Application app = RuntimeEnvironment.getApplication();

        @After
        public void tearDown() throws Exception {
            TestSupport.resetWorkManager();
        }

        @Test
        public void showSnoozeTimeRecordWakeupChangeSnoozeTimeTo15AndAskPhoneForPremium() throws Exception {
            // a crash (as in an earlier run): CrashHandler saves the report, the start sends it
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crash on the watch"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> WearableApp.getWearComponent(app).getPreferenceSyncer()
                    .getPreference(SNOOZE).<Integer>getValue() == 20
                    && app.getDir("exceptions", Context.MODE_PRIVATE).listFiles().length == 0);
            WearableNavigationDrawerView drawer = main.findViewById(R.id.top_navigation_drawer);
            // The drawer jumps straight to the settings page without animation, and the list is
            // looked up once it exists.
            drawer.setCurrentItem(screens.NavigationAdapter.Companion.settingsPosition(), false);
            waitFor(() -> main.findViewById(R.id.settings_list) != null);
            RecyclerView list = main.findViewById(R.id.settings_list);
            View screen = main.getWindow().getDecorView();
            // 227dp at xhdpi (2x) is 454 px. Measuring and laying out the whole window at that
            // size makes the list bind its rows, so their texts can be read.
            screen.measure(View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 454, 454);
            System.out.println("settings: " + ScreenDump.texts(list));
            assertTrue(ScreenDump.texts(list).contains("20 minutes"));

            // an error the watch reports at once (as TimeAndSensorService does)
            ErrorReportService.reportError(new IllegalStateException("reported on the watch"), app);
            // reportError starts ErrorReportService. The started intent is taken from the queue
            // and handled directly, so the report goes out during this run.
            Intent report = TestSupport.nextStartedService(ErrorReportService.class);
            Robolectric.buildIntentService(ErrorReportService.class, report).create().get().onHandleIntent(report);

            // a wake-up recorded as the engine records it
            WakeupData wakeup = new WakeupData();
            // The alarm is set to now and the wake-up to 600,000 ms (10 minutes) earlier, with a
            // 30-minute window. The wait ends when nothing is left pending for sync to the phone.
            wakeup.setAlarmTimestamp(System.currentTimeMillis());
            wakeup.setWakeupTimestamp(System.currentTimeMillis() - 600_000);
            wakeup.setStopTimestamp(System.currentTimeMillis());
            wakeup.setWakeupWindow(30);
            offMain(() -> WearableApp.getWearComponent(app).database().stateDao().insert(wakeup));
            waitFor(() -> offMain(() -> WearableApp.getWearComponent(app).getDbSyncDao().getPending()).isEmpty());

            // the selection list records a choice the same way
            WearableApp.getWearComponent(app).getPreferenceSyncer().getPreference(SNOOZE).setValue(15);

            // the purchase request to the phone (AskPurchaseActivity's, without a pending action)
            common.Utils.startPurchase(1, true, main);
            // Prints the name of the screen the watch itself opened for the purchase.
            System.out.println("shows " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
            // startPurchase sends on an io thread: wait for the message in the phone's queue
            File toPhone = new File(System.getProperty(DataLayerHost.DIR_PROPERTY), "messages/mobileapp");
            waitFor(() -> {
                // only whole messages: the store writes each to a temporary file, then moves it
                File[] messages = toPhone.listFiles((folder, name) -> name.endsWith(".msg"));
                for (File message : messages == null ? new File[0] : messages) {
                    if (new String(Files.readAllBytes(message.toPath())).contains("/open_on_phone")) {
                        return true;
                    }
                }
                return false;
            });
        }

        @Test
        public void openPurchaseScreen() throws Exception {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The message the phone left for the watch makes the main activity start another
            // screen, which this waits for; the assertion requires it to be the purchase screen.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("opened " + started.getComponent().getShortClassName());
            assertEquals(AskPurchaseActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
