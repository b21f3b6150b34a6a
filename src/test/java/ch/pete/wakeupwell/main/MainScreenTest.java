/*
 * Drives the phone's main activity under Robolectric through its drawer items, the purchase
 * restore at start, the delayed feedback overlay and the hidden debug options. Each test starts
 * the activity with the shared start helper and triggers a drawer or menu item. It then reads what
 * the app produced: the newest alert dialog, the next started intent, a toast, a preference or a
 * file. The started and latest helpers idle the main looper first, so work posted by a click has
 * run before anything is inspected.
 */
package ch.pete.wakeupwell.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ch.pete.wakeupwell.FeedbackDialogs;
import ch.pete.wakeupwell.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static ch.pete.wakeupwell.Phone.*;
import static ch.pete.wakeupwell.TestSupport.idle;
import static ch.pete.wakeupwell.TestSupport.offMain;
import static ch.pete.wakeupwell.TestSupport.resetWorkManager;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer items about, share, feedback, premium, the purchase restore at start,
 * the "enjoy" overlay and the hidden options.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences the app reads itself, so tests seed and inspect them
     * directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Test purchases live in a static BillingClient hook and outlive a test. They are cleared here
     * together with the WorkManager queue, so one test's purchases never reach the next.
     */
    @After
    public void tearDown() throws Exception {
        BillingClient.setTestPurchases(null);
        resetWorkManager();
    }

    /**
     * Each call consumes one recorded intent, and returns null if nothing was started since the
     * last call.
     */
    private static Intent started(MainActivity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog latest() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aboutShowsNameVersionMailAndLinks() {
        MainActivity activity = start();
        drawer(activity, R.id.action_about);
        AlertDialog about = latest();
        // The name and version views, joined by one space, must read as the title with version
        // 1.0.
        assertEquals("Wake Up Well 1.0", text(about.findViewById(R.id.app_name)) + " " + text(about.findViewById(R.id.version)));
        about.findViewById(R.id.contact_email).performClick();
        // The started intent wraps the mail intent in its EXTRA_INTENT, so the recipient and body
        // are read from that inner intent.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The version must appear as its own line in the body, which is why the trailing newline
        // is part of the check.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0\n"));
        about.findViewById(R.id.privacy_policy_show).performClick();
        // Both links get the language appended as a lang query parameter, which is en under the
        // test locale.
        assertEquals(app.getString(R.string.privacy_policy_url) + "?lang=en", started(activity).getDataString());
        about.findViewById(R.id.eula_show).performClick();
        assertEquals(app.getString(R.string.eula_url) + "?lang=en", started(activity).getDataString());
    }

    @Test
    public void shareOffersTextFacebookAndTwitter() throws Exception {
        MainActivity activity = start();
        StringBuilder shared = new StringBuilder();
        // Each button's result is appended followed by a bar. For intents that carry data this is
        // the link; otherwise it is the text extra. The joined string is therefore the plain share
        // text, then the two profile links.
        for (int button : new int[] {R.id.general_share, R.id.facebook, R.id.twitter}) {
            drawer(activity, R.id.action_share);
            dialog(activity, "ShareDialogFragment").findViewById(button).performClick();
            Intent intent = started(activity);
            shared.append(intent.getData() != null ? intent.getDataString() : intent.getStringExtra(Intent.EXTRA_TEXT)).append('|');
        }
        assertEquals(String.format(app.getString(R.string.share_text), "https://play.google.com/store/apps/details?id="
                + "ch.pete.wakeupwell") + "|https://www.facebook.com/exampleapp|https://twitter.com/exampleapp|", shared.toString());
        // Only one analytics event is checked: the last tap's, which names the button as
        // item_name.
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().contains("share {item_name=twitter}"));
    }

    @Test
    public void feedbackAsksIfLikedThenOffersRatingOrMail() {
        MainActivity activity = start();
        drawer(activity, R.id.action_feedback);
        assertEquals(app.getString(R.string.like_app), shadowOf(latest()).getMessage().toString());
        // A yes on the first dialog leads to a second dialog, whose negative button opens the
        // app's store page.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // yes
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // rate
        assertEquals("market://details?id=ch.pete.wakeupwell", started(activity).getDataString());
        drawer(activity, R.id.action_feedback);
        // A no leads instead to a dialog whose neutral button starts the same wrapped mail intent
        // as the about dialog.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not really
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // send feedback
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * The drawer is opened and the looper drained before the read, so the item's visibility
     * reflects what the app has set by then.
     */
    private static boolean premiumOffered(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        return ((NavigationView) activity.findViewById(R.id.drawer)).getMenu().findItem(R.id.action_premium).isVisible();
    }

    @Test
    public void restoreAtStartKeepsPremiumOffAndTheDrawerOffersIt() throws Exception {
        String premium = app.getString(R.string.key_boolean_premium);
        // Premium is seeded as true while no test purchases are registered. The restore at start
        // finds nothing owned and must switch premium back off.
        prefs.edit().putBoolean(premium, true).commit();
        MainActivity activity = start();
        // The restore finishes asynchronously, so the test polls until the flag drops rather than
        // checking once.
        waitFor(() -> !prefs.getBoolean(premium, true));
        assertTrue(premiumOffered(activity));
        drawer(activity, R.id.action_premium);
        assertTrue(dialog(activity, "PremiumDialogFragment").isShowing());
    }

    @Test
    public void ownedPremiumIsRestoredAndHidesTheDrawerItem() throws Exception {
        // A single owned purchase with product id change_window is enough for the restore to turn
        // premium on.
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"change_window\",\"purchaseToken\":\"t\"}", "")));
        MainActivity activity = start();
        waitFor(() -> prefs.getBoolean(app.getString(R.string.key_boolean_premium), false));
        assertFalse(premiumOffered(activity));
    }

    /**
     * Adds count wake-up entries at 07:00 on consecutive days and moves the package's first
     * install time back by installedDaysAgo days. Entries from earlier calls stay stored, so a
     * call with count 0 only shifts the install time.
     */
    private void wakeups(int count, int installedDaysAgo) throws Exception {
        for (int i = 0; i < count; i++) {
            add(at(2021, 0, 1 + i, 7, 0), 5, 30);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - installedDaysAgo * 86400000L;
    }

    @Test
    public void enjoyOverlayShowsTenSecondsAfterStartOnce() throws Exception {
        wakeups(5, 40);
        MainActivity activity = start();
        // Pending background tasks are run before looper time is advanced.
        asyncTasks();
        View overlay = activity.findViewById(R.id.overlay);
        // After 9,900 ms of looper time the overlay is still hidden, and the next 100 ms shows it.
        // This pins the delay to exactly 10 seconds after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(overlay.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(overlay.isShown());

        // "not really": the overlay goes and a dialog asks what to improve
        activity.findViewById(R.id.no).performClick();
        assertFalse(overlay.isShown());
        assertEquals(app.getString(R.string.tell_improve), shadowOf(latest()).getMessage().toString());

        // A second start, after the overlay was shown and answered, keeps it hidden even past the
        // 10-second mark, so it appears only once.
        MainActivity again = start();
        asyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(again.findViewById(R.id.overlay).isShown());
    }

    private boolean overlayDue() {
        // The check runs through offMain, away from the main thread.
        return offMain(() -> FeedbackDialogs.shouldShowOverlay(app));
    }

    @Test
    public void overlayNeedsFiveEntriesAMonthSinceInstallAndNoShowBefore() throws Exception {
        // Four entries with a 40-day-old install are too few. A fifth entry turns the check on,
        // and moving the install to 20 days ago turns it off again.
        wakeups(4, 40);
        assertFalse(overlayDue());
        wakeups(1, 40);
        assertTrue(overlayDue());
        wakeups(0, 20);
        assertFalse(overlayDue());
        wakeups(0, 40);
        // Any recorded earlier show blocks the overlay, even one from 60 days back.
        prefs.edit().putLong("enjoy_overlay_shown_day", System.currentTimeMillis() - 60 * 86400000L).commit();
        assertFalse(overlayDue());
    }

    @Test
    public void hiddenOptionsBackUpRestoreResetOverlayAndConsume() throws Exception {
        wakeups(1, 0);
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The debug items stay hidden in the menu, but onOptionsItemSelected still handles them
        // when called directly.
        assertFalse(menu.findItem(R.id.action_debug_copy).isVisible());
        // without the storage permission it is asked for and nothing is copied
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_debug_copy)));
        // Request code 1000 marks the storage permission request. Because the permission is
        // denied, no backup folder appears.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        File backup = new File(Environment.getExternalStorageDirectory(), "wakeupwell");
        assertFalse(backup.exists());

        // Gives the preferences this key before the copy, so the later reset has something to
        // remove.
        prefs.edit().putLong("enjoy_overlay_shown_day", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_debug_copy)));
        // The copy runs in the background, so the toast and the files are checked only once those
        // tasks have run.
        asyncTasks();
        assertEquals("Copy finished.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(backup, "wakeupwell.db").length() > 0);
        assertTrue(new File(backup, app.getPackageName() + "_preferences.xml").exists());

        // Overwrites the backup database with known bytes. Reading the app's database back then
        // proves that copy-in replaced it byte for byte.
        Files.write(new File(backup, "wakeupwell.db").toPath(), "restored".getBytes());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_debug_copy_db_in)));
        asyncTasks();
        assertEquals("restored", new String(Files.readAllBytes(app.getDatabasePath("wakeupwell.db").toPath())));

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_reset_enjoy_overlay)));
        assertFalse(prefs.contains("enjoy_overlay_shown_day"));
        // Consuming premium is only checked to be handled; its effect is not asserted.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_consume_premium)));
    }
}
