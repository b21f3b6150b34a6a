// Stand-in for the host behind play-services-wearable (Google Play services and the paired
// device); no class of that name exists in the library. The phone and the watch program run as
// separate runs, so the data layer is a folder both read and write: system property
// wakeupwell.datalayer.dir, default ${java.io.tmpdir}/wakeupwell-datalayer.
//   nodes/<node>.node        a program that ran: its capabilities (res string-array
//                            android_wear_capabilities) and the version of its last start
//   items/<node+path>.item   data items (owner node, path, bytes, version, who changed it last,
//                            deleted or not)
//   messages/<node>/*.msg    messages waiting for a node
//   seen/<node>.seen         the newest item version and peer starts a node has been told of
//   clock                    the last version given out (versions only grow, across runs too)
// A node's id is its Application class's simple name in lower case (e.g. mobileapp,
// wearableapp). Files are written to a temporary file and then moved into place.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class DataLayerHost {
    public static final String DIR_PROPERTY = "wakeupwell.datalayer.dir";
    private static final String TAG = "DataLayerHost";
    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED of the real library. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Object LOCK = new Object();
    /** One thread, so deliveries run one after another in the order asked for. */
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WearableListenerService");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Context, Boolean> started = new WeakHashMap<>();
    private static final AtomicInteger requestIds = new AtomicInteger();

    private DataLayerHost() {
    }

    // ---- node identity and start ----

    static File dir() {
        return new File(System.getProperty(DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "wakeupwell-datalayer").getPath()));
    }

    static String localNodeId(Context context) {
        return context.getApplicationContext().getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static List<String> localCapabilities(Context app) {
        int id = app.getResources().getIdentifier("android_wear_capabilities", "array", app.getPackageName());
        return id == 0 ? Collections.<String>emptyList() : Arrays.asList(app.getResources().getStringArray(id));
    }

    /**
     * Registers this program's node once per application and then delivers what waits for it.
     * Returns false when the store folder cannot be used.
     */
    public static boolean start(Context context) {
        Context app = context.getApplicationContext();
        synchronized (started) {
            if (started.containsKey(app)) {
                return true;
            }
        }
        try {
            synchronized (LOCK) {
                Properties node = new Properties();
                node.setProperty("id", localNodeId(app));
                node.setProperty("capabilities", String.join(",", localCapabilities(app)));
                node.setProperty("started", String.valueOf(nextVersion()));
                write(nodeFile(localNodeId(app)), node);
            }
        } catch (IOException e) {
            Log.e(TAG, "data layer store not usable: " + dir(), e);
            return false;
        }
        synchronized (started) {
            if (started.put(app, Boolean.TRUE) != null) {
                return true;
            }
        }
        // Events, messages and peer starts reach this program only through deliverPending, which
        // runs here once per application and when a caller asks for it; Play services pushes them
        // to the listener service as they arrive, even while the app is not running.
        deliverPending(app);
        return true;
    }

    // ---- data items ----

    static Task<DataItem> putDataItem(Context context, PutDataRequest request) {
        String self = localNodeId(context);
        String path = request.getUri().getPath();
        try {
            synchronized (LOCK) {
                File file = itemFile(self, path);
                Properties old = file.exists() ? read(file) : null;
                // Putting the same bytes again changes nothing, so no event follows.
                if (old == null || Boolean.parseBoolean(old.getProperty("deleted"))
                        || !Arrays.equals(decode(old.getProperty("data")), request.getData())) {
                    Properties item = new Properties();
                    item.setProperty("owner", self);
                    item.setProperty("path", path);
                    item.setProperty("data", encode(request.getData()));
                    item.setProperty("changedBy", self);
                    item.setProperty("version", String.valueOf(nextVersion()));
                    item.setProperty("deleted", "false");
                    write(file, item);
                }
            }
            return Tasks.<DataItem>forResult(new Item(uri(self, path), request.getData()));
        } catch (IOException e) {
            return failed(e);
        }
    }

    static Task<DataItemBuffer> getDataItems(Context context, Uri uri, int filterType) {
        try {
            List<DataItem> found = new ArrayList<>();
            for (Properties item : items()) {
                if (!Boolean.parseBoolean(item.getProperty("deleted")) && matches(item, uri, filterType)) {
                    found.add(new Item(itemUri(item), decode(item.getProperty("data"))));
                }
            }
            return Tasks.forResult(new DataItemBuffer(found, Status.RESULT_SUCCESS));
        } catch (IOException e) {
            return failed(e);
        }
    }

    /** Deleting leaves a tombstone, so the other nodes get a TYPE_DELETED event. */
    static Task<Integer> deleteDataItems(Context context, Uri uri, int filterType) {
        String self = localNodeId(context);
        try {
            int count = 0;
            synchronized (LOCK) {
                for (Properties item : items()) {
                    if (!Boolean.parseBoolean(item.getProperty("deleted")) && matches(item, uri, filterType)) {
                        item.setProperty("deleted", "true");
                        item.setProperty("changedBy", self);
                        item.setProperty("version", String.valueOf(nextVersion()));
                        write(itemFile(item.getProperty("owner"), item.getProperty("path")), item);
                        count++;
                    }
                }
            }
            return Tasks.forResult(count);
        } catch (IOException e) {
            return failed(e);
        }
    }

    /** A uri without host matches the items of every node; the path is literal or a prefix. */
    private static boolean matches(Properties item, Uri uri, int filterType) {
        String host = uri.getAuthority();
        if (host != null && !host.isEmpty() && !host.equals("*") && !host.equals(item.getProperty("owner"))) {
            return false;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        String itemPath = item.getProperty("path");
        return filterType == DataClient.FILTER_PREFIX ? itemPath.startsWith(path) : itemPath.equals(path);
    }

    // ---- messages, nodes, capabilities ----

    static Task<Integer> sendMessage(Context context, String nodeId, String path, byte[] data) {
        if (!nodeFile(nodeId).exists()) {
            return Tasks.forException(new ApiException(
                    new Status(TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED: " + nodeId)));
        }
        try {
            int requestId = requestIds.incrementAndGet();
            synchronized (LOCK) {
                Properties message = new Properties();
                message.setProperty("source", localNodeId(context));
                message.setProperty("path", path);
                if (data != null) {
                    message.setProperty("data", encode(data));
                }
                // The message waits in the store until the target's next delivery, even while that
                // program is not running, so a node that registered once always accepts messages;
                // the library's MessageClient sends only to a node connected at that moment and
                // keeps nothing for later.
                write(new File(dir(), "messages/" + fileName(nodeId) + "/"
                        + String.format(Locale.ROOT, "%020d", nextVersion()) + ".msg"), message);
            }
            return Tasks.forResult(requestId);
        } catch (IOException e) {
            return failed(e);
        }
    }

    static List<Node> getConnectedNodes(Context context) {
        // Every node that ever registered in the store counts, running or not, while the library's
        // NodeClient lists only the nodes connected at the moment.
        return new ArrayList<Node>(otherNodes(localNodeId(context)));
    }

    static Task<CapabilityInfo> getCapability(Context context, String capability) {
        return Tasks.<CapabilityInfo>forResult(capabilityInfo(localNodeId(context), capability));
    }

    private static CapabilityInfo capabilityInfo(String self, String capability) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (NodeImpl node : otherNodes(self)) {
            if (node.capabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        return new Capability(nodes);
    }

    /** The registered nodes other than this one. */
    private static List<NodeImpl> otherNodes(String self) {
        List<NodeImpl> nodes = new ArrayList<>();
        for (File file : files("nodes", ".node")) {
            try {
                Properties node = read(file);
                String id = node.getProperty("id");
                if (self.equals(id)) {
                    continue;
                }
                String capabilities = node.getProperty("capabilities", "");
                nodes.add(new NodeImpl(id, capabilities.isEmpty()
                        ? Collections.<String>emptyList() : Arrays.asList(capabilities.split(",")),
                        Long.parseLong(node.getProperty("started", "0"))));
            } catch (IOException e) {
                Log.w(TAG, "unreadable node " + file, e);
            }
        }
        return nodes;
    }

    // ---- delivery ----

    /**
     * Delivers, on a background thread with a Looper (as a real listener service runs), the data
     * events (items other nodes changed or deleted since this node was last told), the messages
     * queued for this node, and the peers that started since, to the WearableListenerService
     * subclasses the manifest declares for them. Deliveries run one after another.
     */
    static Task<Integer> deliverPending(Context context) {
        final Context app = context.getApplicationContext();
        final TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        DELIVERY.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    result.setResult(deliver(app));
                } catch (Exception e) {
                    Log.e(TAG, "delivery failed", e);
                    result.setException(e);
                }
            }
        });
        return result.getTask();
    }

    private static int deliver(Context app) throws Exception {
        String self = localNodeId(app);
        Services services = new Services(app);
        try {
            // What this node has not been told yet; marked as told before the callbacks run.
            File seenFile = new File(dir(), "seen/" + fileName(self) + ".seen");
            Properties seen = seenFile.exists() ? read(seenFile) : new Properties();
            long lastSeen = Long.parseLong(seen.getProperty("version", "0"));
            long newest = lastSeen;
            List<Properties> changed = new ArrayList<>();
            for (Properties item : items()) {
                long version = Long.parseLong(item.getProperty("version"));
                if (version > lastSeen && !self.equals(item.getProperty("changedBy"))) {
                    changed.add(item);
                    newest = Math.max(newest, version);
                }
            }
            changed.sort((a, b) -> Long.compare(Long.parseLong(a.getProperty("version")),
                    Long.parseLong(b.getProperty("version"))));
            List<NodeImpl> startedPeers = new ArrayList<>();
            for (NodeImpl node : otherNodes(self)) {
                // A peer counts as connected when its node file shows a newer start than this node
                // was told of, so each start of the other program gives one onPeerConnected even
                // if the two never run at the same time, and nothing here reports a peer leaving.
                if (node.started > Long.parseLong(seen.getProperty("peer." + node.id, "0"))) {
                    startedPeers.add(node);
                    seen.setProperty("peer." + node.id, String.valueOf(node.started));
                }
            }
            seen.setProperty("version", String.valueOf(newest));
            write(seenFile, seen);

            Map<String, List<DataEvent>> events = new LinkedHashMap<>();
            for (Properties item : changed) {
                Uri uri = itemUri(item);
                DataEvent event = new Event(Boolean.parseBoolean(item.getProperty("deleted"))
                        ? DataEvent.TYPE_DELETED : DataEvent.TYPE_CHANGED,
                        new Item(uri, decode(item.getProperty("data"))));
                for (String service : services.resolve(DataClient.ACTION_DATA_CHANGED, uri)) {
                    events.computeIfAbsent(service, k -> new ArrayList<>()).add(event);
                }
            }
            for (Map.Entry<String, List<DataEvent>> entry : events.entrySet()) {
                final DataEventBuffer buffer = new DataEventBuffer(entry.getValue());
                services.call(entry.getKey(), s -> s.onDataChanged(buffer));
                buffer.release();
            }

            for (File file : files("messages/" + fileName(self), ".msg")) {
                Properties properties = read(file);
                Files.delete(file.toPath());
                final Message message = new Message(properties.getProperty("path"),
                        properties.containsKey("data") ? decode(properties.getProperty("data")) : null);
                Uri uri = uri(properties.getProperty("source"), message.path);
                for (String service : services.resolve(MessageClient.ACTION_MESSAGE_RECEIVED, uri)) {
                    services.call(service, s -> s.onMessageReceived(message));
                }
            }

            for (final NodeImpl peer : startedPeers) {
                for (String service : services.resolve(WearableListenerService.BIND_LISTENER_INTENT_ACTION, null)) {
                    services.call(service, s -> s.onPeerConnected(peer));
                }
            }
        } finally {
            services.destroyAll();
        }
        if (services.failure != null) {
            throw services.failure;
        }
        return services.calls;
    }

    /** The listener services of one delivery: created on first use, destroyed at its end. */
    private static final class Services {
        private final Context app;
        private final Map<String, WearableListenerService> created = new LinkedHashMap<>();
        RuntimeException failure;
        int calls;

        Services(Context app) {
            this.app = app;
        }

        /**
         * The services whose intent filter takes the action with data wear://node/path, or, for
         * filters without data, the action alone.
         */
        List<String> resolve(String action, Uri data) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            List<ResolveInfo> found = Collections.emptyList();
            if (data != null) {
                found = app.getPackageManager().queryIntentServices(new Intent(intent).setData(data), 0);
            }
            if (found == null || found.isEmpty()) {
                found = app.getPackageManager().queryIntentServices(intent, 0);
            }
            List<String> names = new ArrayList<>();
            if (found != null) {
                for (ResolveInfo info : found) {
                    if (info.serviceInfo != null && !names.contains(info.serviceInfo.name)) {
                        names.add(info.serviceInfo.name);
                    }
                }
            }
            return names;
        }

        void call(String className, Consumer<WearableListenerService> callback) {
            try {
                WearableListenerService service = created.get(className);
                if (service == null) {
                    service = (WearableListenerService) Class.forName(className, true, app.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    service.attachForDelivery(app);
                    created.put(className, service);
                    service.onCreate();
                }
                calls++;
                callback.accept(service);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.e(TAG, "listener " + className + " failed", e);
                if (failure == null) {
                    failure = e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
                }
            }
        }

        void destroyAll() {
            for (WearableListenerService service : created.values()) {
                service.onDestroy();
            }
        }
    }

    // ---- store helpers ----

    private static File nodeFile(String nodeId) {
        return new File(dir(), "nodes/" + fileName(nodeId) + ".node");
    }

    private static File itemFile(String owner, String path) {
        return new File(dir(), "items/" + fileName(owner + path) + ".item");
    }

    private static List<Properties> items() throws IOException {
        List<Properties> items = new ArrayList<>();
        for (File file : files("items", ".item")) {
            items.add(read(file));
        }
        return items;
    }

    /** The files of a store folder with the given ending, in name order. */
    private static List<File> files(String folder, String ending) {
        List<File> found = new ArrayList<>();
        File[] files = new File(dir(), folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(ending)) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    private static Uri itemUri(Properties item) {
        return uri(item.getProperty("owner"), item.getProperty("path"));
    }

    private static Uri uri(String node, String path) {
        return new Uri.Builder().scheme("wear").authority(node).path(path).build();
    }

    private static long nextVersion() throws IOException {
        synchronized (LOCK) {
            File clock = new File(dir(), "clock");
            long last = clock.exists()
                    ? Long.parseLong(new String(Files.readAllBytes(clock.toPath()), StandardCharsets.UTF_8).trim())
                    : 0L;
            long version = Math.max(last + 1, System.currentTimeMillis());
            writeBytes(clock, String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            return version;
        }
    }

    private static String fileName(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] decode(String data) {
        return data == null ? null : Base64.getDecoder().decode(data);
    }

    private static Properties read(File file) throws IOException {
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        return properties;
    }

    private static void write(File file, Properties properties) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        properties.store(bytes, null);
        writeBytes(file, bytes.toByteArray());
    }

    private static void writeBytes(File file, byte[] bytes) throws IOException {
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File temp = File.createTempFile(file.getName(), ".tmp", folder);
        Files.write(temp.toPath(), bytes);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    private static <T> Task<T> failed(IOException e) {
        Log.e(TAG, "data layer store failed", e);
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString())));
    }

    // ---- the data objects handed to callers ----

    private static final class Item implements DataItem {
        private final Uri uri;
        private final byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem freeze() {
            // Item and Event return themselves from freeze, while the library hands back a copy;
            // each holds its own uri and bytes, so it stays usable after its buffer is released.
            return this;
        }

        @Override
        public String toString() {
            return "DataItem{" + uri + ", " + (data == null ? 0 : data.length) + " bytes}";
        }
    }

    private static final class Event implements DataEvent {
        private final int type;
        private final DataItem item;

        Event(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }

        @Override
        public String toString() {
            return (type == TYPE_DELETED ? "deleted " : "changed ") + item;
        }
    }

    private static final class Message implements MessageEvent {
        private final String path;
        private final byte[] data;

        Message(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    private static final class NodeImpl implements Node {
        final String id;
        final List<String> capabilities;
        final long started;

        NodeImpl(String id, List<String> capabilities, long started) {
            this.id = id;
            this.capabilities = capabilities;
            this.started = started;
        }

        @Override
        public String getId() {
            return id;
        }

        /** The other program is the paired device itself, so it counts as nearby. */
        @Override
        public boolean isNearby() {
            return true;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof NodeImpl && ((NodeImpl) other).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Node{" + id + "}";
        }
    }

    private static final class Capability implements CapabilityInfo {
        private final Set<Node> nodes;

        Capability(Set<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }
}
