package ch.pete.wakeupwell.wear;

import android.content.Intent;
import android.util.Log;

import ch.pete.wakeupwell.library.App;
import ch.pete.wakeupwell.library.sync.ContextSyncService;
import ch.pete.wakeupwell.library.sync.SyncablePreference;
import ch.pete.wakeupwell.wear.editalarm.AskPurchaseActivity;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

// Stores settings received through the data layer; opens the purchase screen the phone asks for.
public class DataLayerListenerService extends WearableListenerService {
    private static final String logTag = DataLayerListenerService.class.getSimpleName();
    private ContextSyncService settings;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = App.commonComponentFrom(this).getSyncStore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings = null;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if ("/purchase_premium".equals(messageEvent.getPath())) {
            startActivity(new Intent(this, AskPurchaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.v(logTag, "onDataChanged: " + dataEvents);

        // The loop reads only this copied list, because release() is called on dataEvents right
        // after the copy is made.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();

        for (DataEvent event : events) {
            final DataItem item = event.getDataItem();
            // Events on any other path are skipped entirely.
            if (item.getUri().getPath().startsWith("/settings/")) {
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                // One item per key (/settings/<key>): the value and the time it was set ("ts").
                // The newer time wins; PrefsSyncWorker sends a newer watch value back.
                SyncablePreference preference = settings.getPreference(item.getUri().getLastPathSegment());
                for (String key : dataMap.keySet()) {
                    Log.v(logTag, "received key: " + key + ", value: " + dataMap.get(key));
                }
                if (preference != null && dataMap.getLong("ts", 0) > preference.getTimestamp()) {
                    preference.readFromDataMap(dataMap);
                }
            }
        }

        // Runs once after all events, even when none of them carried settings.
        AlarmScheduler.updateReminder(false, this);
    }
}
