package ch.pete.wakeupwell.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple IntentService which sends errors to the phone using the Wearable API.
 * A temporary API connection is opened for sending the data.
 */
public class ErrorReportService extends IntentService {

    /**
     * The throwable goes as a Serializable extra. onHandleIntent writes it out again with Java
     * serialization.
     */
    public static void reportError(Throwable t, Context context) {
        Intent serviceIntent = new Intent(context, ErrorReportService.class);
        serviceIntent.putExtra("exception", t);
        context.startService(serviceIntent);
    }

    /**
     * The report the phone reads: the device's build fields and the serialized throwable. The
     * crash handler saves the same report for ReportWorker to send later.
     */
    static DataMap reportDataMap(byte[] exception) {
        DataMap dataMap = new DataMap();
        dataMap.putString("board", Build.BOARD);
        dataMap.putString("fingerprint", Build.FINGERPRINT);
        dataMap.putString("model", Build.MODEL);
        dataMap.putString("manufacturer", Build.MANUFACTURER);
        dataMap.putString("product", Build.PRODUCT);
        dataMap.putByteArray("exception", exception);
        return dataMap;
    }

    public ErrorReportService() {
        super(ErrorReportService.class.getSimpleName());
    }

    /**
     * @return list of node ids of all connected nodes, never null
     */
    private List<String> getConnectedNodeIds(GoogleApiClient googleApiClient) {
        // Collects node.getId() of every node in the result. The list is empty, never null, when no
        // node is returned.
        ArrayList<String> nodes = new ArrayList<>();

        NodeApi.GetConnectedNodesResult nodeResult = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

        for (Node node : nodeResult.getNodes()) {
            nodes.add(node.getId());
        }

        return nodes;
    }

    /**
     * Executed in a background thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        GoogleApiClient googleApiClient = builder.addApi(Wearable.API).build();

        // The node lookup below uses this client, so blockingConnect() must be called first.
        googleApiClient.blockingConnect();

        List<String> nodes = getConnectedNodeIds(googleApiClient);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            // If the extra is missing, null is serialized and the build fields are still sent.
            oos.writeObject(intent.getSerializableExtra("exception"));
            byte[] data = bos.toByteArray();

            DataMap dataMap = reportDataMap(data);

            // Just taking first node since this a 1:1 connection.
            if (!nodes.isEmpty()) {
                // With no connected node, nothing is sent and the report is dropped.
                Wearable.MessageApi.sendMessage(googleApiClient, nodes.get(0), "/wear/wear_error", dataMap.toByteArray());
            }

        } catch (IOException e) {
            // A serialization failure drops the report. Nothing is retried.
            e.printStackTrace();
        } finally {
            // Close failures are ignored. Both streams only hold in-memory bytes.
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
            try {
                bos.close();
            } catch (IOException e) {
            }
            googleApiClient.disconnect();
        }
    }
}
