// Stand-in for com.google.android.gms.wearable.Wearable (play-services-wearable cannot run without
// its host): the entry points of the data layer, served by DataLayerHost. Getting a client (or
// connecting a GoogleApiClient) registers this program's node and, the first time for an
// application, delivers the events that wait for it (see deliverPending).
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the real Wearable, only data, message and capability clients are offered here; there is
 * no getNodeClient or getChannelClient, so nodes come only through NodeApi.
 */
public class Wearable {
    public static final Api<WearableOptions> API = new Api<>();
    public static final DataApi DataApi = new DataApiImpl();
    public static final MessageApi MessageApi = new MessageApiImpl();
    public static final NodeApi NodeApi = new NodeApiImpl();

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        // Each getter starts DataLayerHost first, a step the real Wearable has no counterpart for,
        // so every client use here depends on that host.
        DataLayerHost.start(context);
        return new DataClient(context);
    }

    public static MessageClient getMessageClient(Context context) {
        DataLayerHost.start(context);
        return new MessageClient(context);
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        DataLayerHost.start(context);
        return new CapabilityClient(context);
    }

    /**
     * Stand-in only: registers this program's node (as getting a client does) and hands the events
     * that wait in the store for it to the listener services its manifest declares, on a background
     * thread. The task completes when this and any earlier delivery are done; its result is the
     * number of callbacks this delivery made.
     */
    public static Task<Integer> deliverPending(Context context) {
        DataLayerHost.start(context);
        return DataLayerHost.deliverPending(context);
    }

    /**
     * Unlike the real WearableOptions, there is no Builder here, and with the private constructor
     * no instance can be made.
     */
    public static final class WearableOptions {
        private WearableOptions() {
        }
    }

    private static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED);

    /** The host's tasks are complete when returned; a failed task gives a failed status. */
    private static Status statusOf(Task<?> task) {
        if (task.isSuccessful()) {
            return Status.RESULT_SUCCESS;
        }
        return new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(task.getException()));
    }

    private static <R extends Result> PendingResult<R> done(final R result) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return result;
            }
        };
    }

    private static final class DataApiImpl implements DataApi {
        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType) {
            if (!client.isConnected()) {
                return done(new DataItemBuffer(Collections.<DataItem>emptyList(), NOT_CONNECTED));
            }
            Task<DataItemBuffer> task = DataLayerHost.getDataItems(client.getContext(), uri, filterType);
            Status status = statusOf(task);
            return done(status.isSuccess() ? task.getResult() : new DataItemBuffer(Collections.<DataItem>emptyList(), status));
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            final Status status = client.isConnected()
                    ? statusOf(DataLayerHost.deleteDataItems(client.getContext(), uri, DataClient.FILTER_LITERAL))
                    : NOT_CONNECTED;
            return done(new DeleteDataItemsResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }

    private static final class MessageApiImpl implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final Status status = client.isConnected()
                    ? statusOf(DataLayerHost.sendMessage(client.getContext(), nodeId, path, data))
                    : NOT_CONNECTED;
            return done(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }

    private static final class NodeApiImpl implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = client.isConnected()
                    ? DataLayerHost.getConnectedNodes(client.getContext())
                    : Collections.<Node>emptyList();
            final Status status = client.isConnected() ? Status.RESULT_SUCCESS : NOT_CONNECTED;
            return done(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}
