package ch.pete.wakeupwell.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.p;
import com.google.android.gms.wearable.r;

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

    public ErrorReportService() {
        super(ErrorReportService.class.getSimpleName());
    }

    /**
     * @return list of node ids of all connected nodes, never null
     */
    private List getConnectedNodeIds(com.google.android.gms.common.api.k googleApiClient) {
        // Collects node.a() of every node in the result. The list is empty, never null, when no
        // node is returned.
        ArrayList nodes = new ArrayList();

        p nodeResult = (p) r.c.a(googleApiClient).b();

        for (n node : (List<n>) nodeResult.b()) {
            nodes.add(node.a());
        }

        return nodes;
    }

    /**
     * Executed in a background thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        com.google.android.gms.common.api.l builder = new com.google.android.gms.common.api.l(this);
        com.google.android.gms.common.api.k googleApiClient = builder.a(r.g).b();

        // The node lookup below uses this client, so c() must be called first.
        googleApiClient.c();

        List nodes = getConnectedNodeIds(googleApiClient);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            // If the extra is missing, null is serialized and the build fields are still sent.
            oos.writeObject(intent.getSerializableExtra("exception"));
            byte[] data = bos.toByteArray();

            com.google.android.gms.wearable.h dataMap = new com.google.android.gms.wearable.h();
            dataMap.a("board", Build.BOARD);
            dataMap.a("fingerprint", Build.FINGERPRINT);
            dataMap.a("model", Build.MODEL);
            dataMap.a("manufacturer", Build.MANUFACTURER);
            dataMap.a("product", Build.PRODUCT);
            dataMap.a("exception", data);

            // Just taking first node since this a 1:1 connection.
            if (!nodes.isEmpty()) {
                // With no connected node, nothing is sent and the report is dropped.
                r.b.a(googleApiClient, (String) nodes.get(0), "/wear/wear_error", dataMap.a());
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
        }
    }
}
