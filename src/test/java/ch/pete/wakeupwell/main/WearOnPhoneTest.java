/*
 * Checks how the phone's main activity reacts to the watch data layer. It covers which analytics
 * events are logged on start and resume, the dialog shown when the layer cannot be used, and where
 * the premium purchase dialog opens. The data layer is cleared before and after each test, so a
 * watch client registered by one test never carries into the next. Analytics events accumulate for
 * the whole run, so each test compares counts against a baseline taken at its start.
 */
package ch.pete.wakeupwell.main;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import ch.pete.wakeupwell.Phone;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.TestSupport;

import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the watch: wear status on resume and the premium dialog. */
@RunWith(RobolectricTestRunner.class)
public class WearOnPhoneTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.clearDataLayer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetWorkManager();
        TestSupport.clearDataLayer();
    }

    /**
     * Only events tagged device=mobile are counted, each matched exactly with its suffix.
     */
    private static long count(String event) {
        return FirebaseAnalytics.getInstance(null).getLoggedEvents().stream()
                .filter(e -> e.equals(event + " {device=mobile}")).count();
    }

    @Test
    public void wearStatusIsLoggedOnceEach() throws Exception {
        long available = count("wearable_api_available");
        long installed = count("installed_on_wear");
        // without a watch, the app is not installed on one
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count("wearable_api_available") == available + 1);
        assertEquals(installed, count("installed_on_wear"));
        // Registering a data client for the watch-side app makes the app count as installed on a
        // watch. The stop and resume that follow make the activity check again, and this time it
        // logs installed_on_wear.
        Wearable.getDataClient(new TestSupport.WearableApp(app));
        controller.pause().stop().start().resume();
        waitFor(() -> count("installed_on_wear") == installed + 1);
        // A fresh activity must log neither event again, so each event is logged once even across
        // activities.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertEquals(available + 1, count("wearable_api_available"));
        assertEquals(installed + 1, count("installed_on_wear"));
    }

    @Test
    public void unusableDataLayerShowsRequiresWearDialog() throws Throwable {
        // Inside this block the data layer is unusable. Start must show the requires-wear dialog
        // and log the unavailable event exactly once.
        TestSupport.withUnusableDataLayer(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(app.getString(R.string.requires_android_wear),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(1, count("wearable_api_unavailable"));
        });
    }

    private String premiumResult() throws Exception {
        // Calls Phone.premium on a freshly started activity. Whether a watch-side client is
        // registered decides between the opened-on-wear and failed messages.
        return Phone.premium(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void premiumOpensOnTheWatchWhenItIsThere() throws Exception {
        Wearable.getDataClient(new TestSupport.WearableApp(app));
        assertEquals(app.getString(R.string.purchase_dialog_opened_on_wear), premiumResult());
    }

    @Test
    public void premiumReportsFailureWithoutWatch() throws Exception {
        assertEquals(app.getString(R.string.purchase_dialog_opened_on_wear_failed), premiumResult());
    }
}
