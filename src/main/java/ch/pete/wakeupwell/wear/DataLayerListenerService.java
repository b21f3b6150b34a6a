package ch.pete.wakeupwell.wear;

import android.util.Log;

import com.google.android.gms.wearable.v;

import java.util.List;
import java.util.Set;

// Stores settings received through the data layer.
public class DataLayerListenerService extends v {
    private static final String logTag = DataLayerListenerService.class.getSimpleName();
    private AlarmPreferences settings;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AlarmPreferences.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings = null;
    }

    @Override
    public void a(com.google.android.gms.wearable.e dataEvents) {
        Log.v(logTag, "onDataChanged: " + dataEvents);

        // The loop reads only this copied list, because c() is called on dataEvents right after
        // the copy is made.
        final List events = com.google.android.gms.common.data.f.a(dataEvents);
        dataEvents.c();

        for (com.google.android.gms.wearable.d event : (List<com.google.android.gms.wearable.d>) events) {
            final com.google.android.gms.wearable.f item = event.b();
            // Events on any other path are skipped entirely.
            if ("/settings".equals(item.b().getPath())) {
                com.google.android.gms.wearable.h dataMap = com.google.android.gms.wearable.i.a(item).a();

                for (String key : (Set<String>) dataMap.c()) {
                    Object value = dataMap.a(key);
                    Log.v(logTag, "received key: " + key + ", value: " + value);

                    // Only Integer and Boolean values are stored. Any other type is logged and the
                    // key is left unchanged.
                    if (value instanceof Integer) {
                        settings.setValue(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        settings.setValue(key, (Boolean) value);
                    } else {
                        Log.e(logTag, "Unsupported value " + value + " for key " + key + ", ignored.");
                    }
                }
            }
        }

        // Runs once after all events, even when none of them carried settings.
        AlarmScheduler.updateReminder(false, this);
    }
}
