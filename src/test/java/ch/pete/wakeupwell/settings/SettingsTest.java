/*
 * Opens settings the way a user does, through the main activity's drawer. It checks the header
 * list, each screen's summaries, that a changed preference is also recorded in the sync store with
 * a timestamp, and the donation flow. A header tap swaps the list for that header's preference
 * fragment, which the screen helper then returns. Header positions used are 1 general, 2
 * notifications, 3 advanced, 5 promo code and 6 donation.
 */
package ch.pete.wakeupwell.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ScreenDump;
import ch.pete.wakeupwell.TestSupport;
import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.sync.SyncablePreference;
import ch.pete.wakeupwell.main.MainActivity;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static ch.pete.wakeupwell.Phone.*;
import static ch.pete.wakeupwell.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the drawer and the donation purchase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        BillingClient.setTestPurchases(null);
        TestSupport.resetWorkManager();
    }

    /**
     * The drawer's settings item only records an intent on main, so the settings activity is built
     * from that intent by hand.
     */
    private static SettingsActivity open() {
        MainActivity main = start();
        drawer(main, R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    /** Taps a header: its preference screen replaces the list. */
    private static PreferenceFragment screen(SettingsActivity settings, int header) {
        settings.getListView().performItemClick(null, header, 0);
        idle();
        // After a header tap only that header's fragment is attached, so the first fragment is the
        // chosen screen.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static CharSequence summary(PreferenceFragment screen, int key) {
        return screen.findPreference(screen.getString(key)).getSummary();
    }

    @Test
    public void headersAndScreensShowTheirSummaries() {
        SettingsActivity settings = open();
        ListView headers = settings.getListView();
        List<String> rows = new ArrayList<>();
        // Each header row contributes its title and its summary if it has one. The alarm and
        // support rows contribute a title only.
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            rows.addAll(ScreenDump.texts(headers.getAdapter().getView(i, null, headers)));
        }
        int[] texts = {R.string.pref_header_alarm, R.string.pref_header_general, R.string.pref_header_general_summary,
                R.string.pref_header_notifications, R.string.pref_header_notifications_summary,
                R.string.pref_header_advanced, R.string.pref_header_advanced_summary, R.string.pref_header_support,
                R.string.pref_header_promo_code, R.string.pref_header_promo_code_summary,
                R.string.pref_header_donation, R.string.pref_header_donation_summary};
        List<String> expected = new ArrayList<>();
        for (int text : texts) {
            expected.add(settings.getString(text));
        }
        assertEquals(expected, rows);

        // The defaults are a 5-minute resolution and 9-minute snooze under general, a 9 PM
        // reminder under notifications, and 15 minutes under advanced.
        assertEquals("5 minutes", summary(screen(settings, 1), R.string.key_int_time_resolution));
        assertEquals("9 minutes", summary(screen(settings, 1), R.string.key_int_snooze_time));
        assertEquals("09:00 PM", summary(screen(settings, 2), R.string.key_int_alarm_reminder_time));
        assertEquals("15 minutes", summary(screen(settings, 3), R.string.key_int_stop_alarm_when_not_snoozed_minutes));

        // The promo code header opens the store's redeem page.
        headers.performItemClick(null, 5, 0);
        assertEquals("https://play.google.com/redeem", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void changedPreferenceIsRecordedForSync() {
        PreferenceFragment general = screen(open(), 1);
        long before = System.currentTimeMillis();
        ((ListView) general.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Tapping position 0 of the general list, the time resolution preference, opened this
        // choice dialog.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing entry 2 stores the int 10, which is shown as 10 minutes.
        list.getListView().performItemClick(null, 2, 2);
        list.dismiss(); // ListPreference posts this on the dialog's decor view; under Robolectric it stays queued
        idle();

        String key = general.getString(R.string.key_int_time_resolution);
        assertEquals("10 minutes", summary(general, R.string.key_int_time_resolution));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(general.getActivity());
        assertEquals(10, prefs.getInt(key, 0));
        // The sync store keeps the same value with its change time. The preferences also hold that
        // time under the key with _ts appended, so both copies agree.
        SyncablePreference record = App.commonComponentFrom(general.getActivity()).getSyncStore().getPreference(key);
        assertEquals(Integer.valueOf(10), record.getValue());
        assertTrue(record.getTimestamp() >= before);
        assertEquals(record.getTimestamp(), prefs.getLong(key + "_ts", 0));
    }

    @Test
    public void donationEndsWithoutPurchaseUnlessTheStoreSellsIt() throws Exception {
        SettingsActivity settings = open();
        // With no test purchases registered, the donation tap ends with neither a toast nor a
        // started activity.
        settings.getListView().performItemClick(null, 6, 0);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // An empty test purchase list lets the flow run to the end. The thank-you toast arrives
        // asynchronously, hence the wait.
        BillingClient.setTestPurchases(new ArrayList<>());
        settings.getListView().performItemClick(null, 6, 0);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.thank_you_for_the_donation), ShadowToast.getTextOfLatestToast());
    }
}
