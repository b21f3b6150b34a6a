/*
 * Checks the watch side of the Wearable data layer, where items and messages queue until
 * deliverPending hands them to the other side. A simulated phone app puts setting items carrying a
 * value and a timestamp, which the watch takes only when they are newer. A purchase message opens
 * the purchase screen. A wake-up stored in the watch database shows up as a data item under
 * /db_sync/ for the phone. A crash caught by the default handler is saved to a file, which the
 * report receiver sends and deletes. Each test starts and ends with an emptied data layer.
 */
package ch.pete.wakeupwell.wear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.TestSupport;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.library.sync.SyncablePreference;
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity;
import ch.pete.wakeupwell.wear.report.ReportReceiver;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static ch.pete.wakeupwell.TestSupport.await;
import static ch.pete.wakeupwell.TestSupport.offMain;
import static ch.pete.wakeupwell.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The watch's side of the data layer: settings and purchase from the phone, wake-ups and crash reports to it. */
@RunWith(WatchTestRunner.class)
public class WatchDataLayerTest {
    private Application app;
    /**
     * A second app context sharing the same data layer, acting as the phone.
     */
    private TestSupport.MobileApp phone;

    @Before
    public void setUp() throws Exception {
        // Starts from an empty layer and flushes anything still queued for either side, so earlier
        // items cannot reach this test.
        TestSupport.clearDataLayer();
        app = RuntimeEnvironment.getApplication();
        phone = new TestSupport.MobileApp(app);
        await(Wearable.deliverPending(phone));
        await(Wearable.deliverPending(app));
    }

    @After
    public void tearDown() throws Exception {
        // Resets WorkManager as well, so queued work does not carry into the next test.
        TestSupport.resetWorkManager();
        TestSupport.clearDataLayer();
    }

    /**
     * Puts one setting as the phone would: path /settings/<key>, the int under key and the write
     * time under ts. It then delivers the item to the watch.
     */
    private void putFromPhone(String key, int value, long timestamp) throws Exception {
        PutDataMapRequest request = PutDataMapRequest.create("/settings/" + key);
        request.getDataMap().putInt(key, value);
        request.getDataMap().putLong("ts", timestamp);
        await(Wearable.getDataClient(phone).putDataItem(request.asPutDataRequest()));
        await(Wearable.deliverPending(app));
    }

    @Test
    public void phoneSettingIsTakenWhenNewer() throws Exception {
        String key = app.getString(R.string.key_int_snooze_time);
        SyncablePreference snooze = WearableApp.getWearComponent(app).getPreferenceSyncer().getPreference(key);
        long now = System.currentTimeMillis();
        // A phone value stamped now is taken. A later put of 25 stamped a minute earlier is older
        // than the watch's value and is ignored, so 20 stays.
        putFromPhone(key, 20, now);
        assertEquals(20, (int) snooze.<Integer>getValue());
        putFromPhone(key, 25, now - 60_000);
        assertEquals(20, (int) snooze.<Integer>getValue());
    }

    @Test
    public void purchaseMessageFromPhoneOpensPurchaseScreen() throws Exception {
        // The payload is an empty DataMap; the purchase path alone selects the action.
        await(Wearable.getMessageClient(phone).sendMessage("wearableapp", "/purchase_premium", new DataMap().toByteArray()));
        await(Wearable.deliverPending(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AskPurchaseActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recordedWakeupIsPutForThePhone() throws Exception {
        WakeupData wakeup = new WakeupData();
        // Epoch milliseconds: the wake-up is 300 s before the alarm and the stop 30 s after it.
        wakeup.setAlarmTimestamp(1_700_000_000_000L);
        wakeup.setWakeupTimestamp(1_699_999_700_000L);
        wakeup.setStopTimestamp(1_700_000_030_000L);
        wakeup.setWakeupWindow(20);
        wakeup.setTriggerValue(3.5f);
        // offMain runs the insert away from the main thread.
        offMain(() -> WearableApp.getWearComponent(app).database().stateDao().insert(wakeup));
        Uri uri = new Uri.Builder().scheme("wear").path("/db_sync/").build();
        // Waits until exactly one item sits under the /db_sync/ prefix and the sync table has
        // nothing pending, meaning the row was both sent and marked done.
        waitFor(() -> await(Wearable.getDataClient(phone).getDataItems(uri, DataClient.FILTER_PREFIX)).getCount() == 1
                && offMain(() -> WearableApp.getWearComponent(app).getDbSyncDao().getPending()).isEmpty());
        DataItemBuffer items = await(Wearable.getDataClient(phone).getDataItems(uri, DataClient.FILTER_PREFIX));
        WakeupData sent = new WakeupData(DataMapItem.fromDataItem(items.get(0)).getDataMap());
        assertEquals(1_699_999_700_000L, sent.getWakeupTimestamp());
        assertEquals(1_700_000_030_000L, (long) sent.getStopTimestamp());
        assertEquals(20, sent.getWakeupWindow());
        // The item path ends in the row id, so there is one item per row.
        assertEquals("/db_sync/" + sent.getRowId(), items.get(0).getUri().getPath());
    }

    @Test
    public void savedCrashReportIsSentToThePhone() throws Exception {
        // Lets earlier work settle first, so the only file counted next is the one from this
        // crash.
        TestSupport.settleWork();
        // Calls the installed default handler directly rather than throwing, so the test thread
        // survives. The handler must write exactly one file into the exceptions directory.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("watch crash"));
        assertEquals(1, app.getDir("exceptions", Context.MODE_PRIVATE).listFiles().length);
        app.sendBroadcast(new Intent(app, ReportReceiver.class));
        // The file disappears once the report has been sent.
        waitFor(() -> app.getDir("exceptions", Context.MODE_PRIVATE).listFiles().length == 0);
    }
}
