/*
 * Exercises the phone's receiving side of the watch connection inside one Robolectric process: a
 * TestSupport.WearableApp wrapper plays the watch node, and the test application is the phone.
 * Each test puts a data item or sends a message from the watch, has the data layer deliver what is
 * pending to the app, then checks the effect: wake-ups in the database, Crashlytics records, a
 * started activity, or a setting resolved by timestamp. The store is cleared before and after each
 * test, and WorkManager is reset, so no item or work leaks into the next test.
 */
package ch.pete.wakeupwell;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.main.MainActivity;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import static ch.pete.wakeupwell.TestSupport.await;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the watch puts or sends reaches the phone's WearDataListenerService. */
@RunWith(RobolectricTestRunner.class)
public class WearDataListenerServiceTest {
    /**
     * The phone side, and also the base context the watch wrapper is built on.
     */
    private Application app;
    private TestSupport.WearableApp watch;

    @Before
    public void setUp() {
        TestSupport.clearDataLayer();
        app = RuntimeEnvironment.getApplication();
        watch = new TestSupport.WearableApp(app);
        // Data clients are requested for both sides before any test puts or sends; the returned
        // clients are discarded.
        Wearable.getDataClient(watch);
        Wearable.getDataClient(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetWorkManager();
        TestSupport.clearDataLayer();
    }

    private void putFromWatch(PutDataMapRequest request) throws Exception {
        // The put is awaited before pending deliveries to the app are triggered, so the item is
        // already in the store when they run.
        await(Wearable.getDataClient(watch).putDataItem(request.asPutDataRequest()));
        await(Wearable.deliverPending(app));
    }

    private void sendFromWatch(String path, DataMap dataMap) throws Exception {
        // Addressed to the node "mobileapp", the phone; the DataMap travels in its byte form.
        await(Wearable.getMessageClient(watch).sendMessage("mobileapp", path, dataMap.toByteArray()));
        await(Wearable.deliverPending(app));
    }

    private DataItemBuffer items(String path) throws Exception {
        // FILTER_PREFIX matches every item whose path starts with the given one, and the URI names
        // no host, so for example "/db_sync/" counts synced wake-ups from any node.
        return await(Wearable.getDataClient(app).getDataItems(
                new Uri.Builder().scheme("wear").path(path).build(), DataClient.FILTER_PREFIX));
    }

    @Test
    public void wakeUpFromWatchIsImportedThenItsItemDeleted() throws Exception {
        // All six columns of a wake-up row are set: the wake-up is 600,000 ms (10 minutes) before
        // the alarm and the stop 60,000 ms after it, with a 30-minute window.
        PutDataMapRequest request = PutDataMapRequest.create("/db_sync/7");
        DataMap wakeup = request.getDataMap();
        wakeup.putLong("_id", 7);
        wakeup.putLong("alarm_timestamp", 1_700_000_000_000L);
        wakeup.putLong("wakeup_timestamp", 1_699_999_400_000L);
        wakeup.putLong("stop_timestamp", 1_700_000_060_000L);
        wakeup.putInt("wakeup_window", 30);
        wakeup.putFloat("trigger_value", 2.5f);
        putFromWatch(request);

        // The query runs on an io thread and the test blocks for the list, since Room refuses the
        // main thread.
        List<WakeupData> all = MobileApp.appComponentFrom(app).getDatabase().getWakeupDao()
                .getAllWakeups().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, all.size());
        assertEquals(1_700_000_000_000L, all.get(0).getAlarmTimestamp());
        assertEquals(1_699_999_400_000L, all.get(0).getWakeupTimestamp());
        assertEquals(30, all.get(0).getWakeupWindow());
        // No item left under /db_sync/ shows the phone deletes the item once it has imported it.
        assertEquals(0, items("/db_sync/").getCount());
    }

    @Test
    public void watchCrashReportIsRecordedWithItsKeys() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The exception is sent as Java-serialized bytes, and the test then expects a recorded
        // exception with the same message.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new IllegalStateException("crashed on the watch"));
        }
        DataMap report = new DataMap();
        report.putString("model", "Test Watch");
        report.putByteArray("exception", bytes.toByteArray());
        sendFromWatch("/wear/wear_error", report);

        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                .anyMatch(e -> "crashed on the watch".equals(e.getMessage())));
        assertEquals("Test Watch", FirebaseCrashlytics.getInstance().getCustomKeys().get("model"));
    }

    @Test
    public void purchaseRequestFromWatchOpensMainScreenWithDrawerOpen() throws Exception {
        DataMap request = new DataMap();
        request.putBoolean("purchase_premium", true);
        sendFromWatch("/open_on_phone", request);

        // The listener's started intent is taken from the shadow queue and then used to build a
        // real MainActivity, to check what the intent makes it do.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer may open only after posted work runs, so this polls instead of asserting at
        // once.
        waitFor(() -> drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
    }

    @Test
    public void newerSettingFromWatchIsTakenOver() throws Exception {
        String key = app.getString(R.string.key_int_snooze_time);
        PutDataMapRequest request = PutDataMapRequest.create("/settings/" + key);
        request.getDataMap().putInt(key, 17);
        // A timestamp one second ahead makes the watch's value the newer one, so the phone should
        // take over 17.
        request.getDataMap().putLong("ts", System.currentTimeMillis() + 1000);
        putFromWatch(request);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        waitFor(() -> preferences.getInt(key, 0) == 17);
        // The sync store must agree with SharedPreferences, not just the preference file.
        assertEquals(17, (int) App.commonComponentFrom(app).getSyncStore().getPreference(key).<Integer>getValue());
    }

    @Test
    public void newerSettingOnPhoneReplacesTheWatchsOlderOne() throws Exception {
        String key = app.getString(R.string.key_int_snooze_time);
        // The phone's 12 is set now, while the watch's 17 below carries a timestamp 60,000 ms in
        // the past, so the phone's value is the newer one.
        App.commonComponentFrom(app).getSyncStore().getPreference(key).setValue(12);
        PutDataMapRequest request = PutDataMapRequest.create("/settings/" + key);
        request.getDataMap().putInt(key, 17);
        request.getDataMap().putLong("ts", System.currentTimeMillis() - 60_000);
        putFromWatch(request);

        // Done when exactly one item is at the path and its URI host is "mobileapp": the phone has
        // put its own item there in place of the watch's.
        waitFor(() -> {
            DataItemBuffer items = items("/settings/" + key);
            return items.getCount() == 1 && items.get(0).getUri().getHost().equals("mobileapp");
        });
        DataMap sent = DataMapItem.fromDataItem(items("/settings/" + key).get(0)).getDataMap();
        // The phone's item carries 12, and its preferences kept 12 instead of taking 17.
        assertEquals(12, sent.getInt(key));
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(app).getInt(key, 0));
    }
}
