/*
 * Receives Wearable data and message events from the paired watch. Changes under /settings queue a
 * PrefsSyncWorker run, and items under /db_sync/ are inserted into the local wakeup table and then
 * removed from the Data Layer. Messages either forward a watch exception to Crashlytics together
 * with the watch's extra keys, or open MainActivity and may ask it to start the premium purchase.
 * onCreate prepares the API client, preferences and DAO that these callbacks depend on, and a
 * newly connected peer also triggers a preferences sync.
 */
package ch.pete.wakeupwell;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ch.pete.wakeupwell.library.GA_Categories;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.data.ProductRepository;
import ch.pete.wakeupwell.library.data2.WakeupData;
import ch.pete.wakeupwell.library.sync.PrefsSyncWorker;
import ch.pete.wakeupwell.main.MainActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

import timber.log.Timber;

public class WearDataListenerService extends WearableListenerService {
    /**
     * Used only by onMessageReceived, which connects it on demand; once connected, it reports wear
     * status.
     */
    private GoogleApiClient apiClient;
    private GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            WearHelper.reportWearStatus(WearDataListenerService.this);
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };
    /**
     * Fetched from the app component in onCreate; syncDatabase writes the received wakeups through
     * it.
     */
    private ProductRepository wakeupDao;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(Wearable.API);
        apiClientBuilder.addConnectionCallbacks(this.connectionListener);
        this.apiClient = apiClientBuilder.build();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        wakeupDao = MobileApp.appComponentFrom(this).getDatabase().getWakeupDao();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        boolean prefsChanged = false;
        boolean dbUpdated = false;

        // The loop only sets flags, so a batch with many changed items triggers at most one
        // preferences sync and one database sync.
        for (DataEvent event : dataEvents) {
            DataItem dataItem = event.getDataItem();

            String path = dataItem.getUri().getPath();

            if (path.startsWith("/settings")) {
                prefsChanged = true;
            }

            if (path.startsWith("/db_sync/")) {
                dbUpdated = true;
            }
        }

        if (prefsChanged) {
            PrefsSyncWorker.Companion.enqueue();
        }

        if (dbUpdated) {
            // syncDatabase blocks while it connects and queries, which works because
            // WearableListenerService delivers this callback on a background thread.
            syncDatabase();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        if (!apiClient.isConnected()) {
            // blockingConnect waits on this thread. Its result is not checked, so the message is
            // handled even if connecting failed.
            apiClient.blockingConnect();
        }

        String path = event.getPath();
        switch (path) {
            case "/wear/wear_error":
                reportException(event);
                break;
            case "/open_on_phone":
                openMainActivity(event);
                break;
            default:
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("unknown path " + event.getPath()));
        }

        // Every message is logged as an analytics event with its path as the action, including
        // unknown paths.
        WearHelper.logGaEvent(GA_Categories.WEAR_DATA_LISTENER, path, null, null, preferences, this);
    }

    private void openMainActivity(MessageEvent event) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service. Together with CLEAR_TASK it
        // replaces any existing task, so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        DataMap dataMap = DataMap.fromByteArray(event.getData());
        // The extra is added only when the watch sent the key, so MainActivity can tell a missing
        // request apart from false.
        if (dataMap != null && dataMap.containsKey("purchase_premium")) {
            intent.putExtra("purchase_premium", dataMap.getBoolean("purchase_premium"));
        }
        startActivity(intent);
    }

    /**
     * Uses its own client, separate from apiClient, which is connected only for this run and
     * disconnected in finally. If the connection fails, nothing is synced and the items stay on
     * the Data Layer.
     */
    private void syncDatabase() {
        // sync DB from wearable's DataItems, then delete them
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Wearable.API);
        GoogleApiClient googleApiClient = builder.build();
        if (!googleApiClient.blockingConnect().isSuccess()) {
            return;
        }

        // The URI has no host, so FILTER_PREFIX matches db_sync items from every node.
        Uri dbSyncUri = new Uri.Builder().scheme("wear").path("/db_sync/").build();

        DataItemBuffer dataItems = Wearable.DataApi.getDataItems(googleApiClient, dbSyncUri, DataApi.FILTER_PREFIX).await();

        try {
            if (dataItems.getStatus().isSuccess()) {
                Iterator<DataItem> iterator = dataItems.iterator();
                while (iterator.hasNext()) {
                    DataItem dataItem = iterator.next();
                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                    WakeupData wakeupData = new WakeupData(dataMap);
                    // The item's URI host, which is the node that wrote it, goes to reserveKey.
                    // The watch's row id is moved into reserveTimestamp before it is cleared.
                    wakeupData.reserveKey(dataItem.getUri().getHost());
                    wakeupData.reserveTimestamp(wakeupData.getRowId());
                    wakeupData.setRowId(0L); // prevent rowId collision when syncing databases
                    long rowId = wakeupDao.insertWakeup(wakeupData);
                    // Only a non-negative row id counts as saved. Items that fail to insert stay
                    // on the Data Layer and are read again on the next sync.
                    if (rowId >= 0) {
                        // save was a success -> delete
                        Wearable.DataApi.deleteDataItems(googleApiClient, dataItem.getUri()).await();
                    }
                }
            }
        } finally {
            // The buffer has to be released to free its data. The client is disconnected even when
            // the query failed or an insert threw.
            dataItems.release();
            googleApiClient.disconnect();
        }
    }

    /**
     * Deserializes the watch's Throwable from "exception" and falls back to "copied_exception". If
     * neither gives one, an IllegalArgumentException or the decoding error itself is recorded
     * instead. Every other DataMap entry is set as a Crashlytics custom key before recording.
     */
    private void reportException(MessageEvent event) {
        DataMap dataMap = DataMap.fromByteArray(event.getData());

        Throwable e = null;

        try {
            byte[] exception = dataMap.getByteArray("exception");
            if (exception != null) {
                e = deserializeThrowable(exception);
            }
        } catch (IOException | ClassNotFoundException e1) {
            // A failure to decode "exception" is only printed, so that e stays null and the copied
            // form is tried next.
            e1.printStackTrace();
        }
        if (e == null) {
            try {
                byte[] exception = dataMap.getByteArray("copied_exception");
                if (exception != null) {
                    e = deserializeThrowable(exception);
                } else {
                    e = new IllegalArgumentException("byteArrayException == null");
                }
            } catch (IOException | ClassNotFoundException | ClassCastException e1) {
                e = e1;
            }
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        for (String key : dataMap.keySet()) {
            if ("exception".equals(key) || "copied_exception".equals(key)) {
                continue;
            }
            // Each remaining entry is read as a string and attached as a custom key, so the
            // watch's context appears with the recorded exception.
            crashlytics.setCustomKey(key, dataMap.getString(key));
        }

        // report exception with all keys sent by the wear device
        crashlytics.recordException(e);
        Timber.e("WakeUpWell Wear Exception:");
        e.printStackTrace();
    }

    /**
     * Reads one Java-serialized object from the bytes and casts it to Throwable; both streams are
     * closed even when reading or the cast fails.
     */
    private Throwable deserializeThrowable(byte[] byteArrayException) throws IOException, ClassNotFoundException {
        ByteArrayInputStream input = null;
        ObjectInputStream objectInputStream = null;
        try {
            input = new ByteArrayInputStream(byteArrayException);
            objectInputStream = new ObjectInputStream(input);
            return (Throwable) objectInputStream.readObject();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);

        // Queues a preferences sync for a newly connected watch without waiting for a settings
        // change.
        PrefsSyncWorker.Companion.enqueue();
    }
}
