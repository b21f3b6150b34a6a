// Stand-in for com.google.android.gms.wearable.DataMap (play-services-wearable cannot run without
// its host): a key -> value map of the value types the project puts, with its own byte format for
// toByteArray()/fromByteArray(). Typed getters answer the default when the key is missing or holds
// another type.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Only six value types can be put or read here, while the real DataMap also takes doubles, bytes,
 * arrays, string and integer lists, nested DataMaps and Assets.
 */
public class DataMap {
    private static final byte BOOLEAN = 1;
    private static final byte INT = 2;
    private static final byte LONG = 3;
    private static final byte FLOAT = 4;
    private static final byte STRING = 5;
    private static final byte BYTE_ARRAY = 6;

    private final Map<String, Object> map = new LinkedHashMap<>();

    public DataMap() {
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (bytes.length == 0) {
                return dataMap;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = new String(readBytes(in), StandardCharsets.UTF_8);
                byte type = in.readByte();
                switch (type) {
                    case BOOLEAN: dataMap.map.put(key, in.readBoolean()); break;
                    case INT: dataMap.map.put(key, in.readInt()); break;
                    case LONG: dataMap.map.put(key, in.readLong()); break;
                    case FLOAT: dataMap.map.put(key, in.readFloat()); break;
                    case STRING: dataMap.map.put(key, new String(readBytes(in), StandardCharsets.UTF_8)); break;
                    case BYTE_ARRAY: dataMap.map.put(key, readBytes(in)); break;
                    default: throw new IllegalArgumentException("Unable to convert data: unknown type " + type);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
        return dataMap;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                writeBytes(out, entry.getKey().getBytes(StandardCharsets.UTF_8));
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    out.writeByte(BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof Float) {
                    out.writeByte(FLOAT);
                    out.writeFloat((Float) value);
                } else if (value instanceof String) {
                    out.writeByte(STRING);
                    writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
                } else {
                    out.writeByte(BYTE_ARRAY);
                    writeBytes(out, (byte[]) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) map.get(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    /** Keys whose value is null are left out, as there is no byte form for them. */
    private void put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Only getLong has a default-value overload here; the real DataMap has one for every typed
     * getter.
     */
    public long getLong(String key, long defaultValue) {
        Object value = map.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public float getFloat(String key) {
        Object value = map.get(key);
        return value instanceof Float ? (Float) value : 0f;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public byte[] getByteArray(String key) {
        Object value = map.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }
}
