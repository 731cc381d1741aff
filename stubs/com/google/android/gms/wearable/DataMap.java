// Stand-in for Google Play services' wearable DataMap: a map of int, String and boolean values.
// A getter given a missing key, or a key that holds another type, returns the default.
// toByteArray/fromByteArray use this stand-in's own format.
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

public class DataMap {
    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_STRING = 2;
    private static final byte TYPE_BOOLEAN = 3;

    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Layout: entry count as a 4-byte big-endian int, then for each entry the key, one
            // type byte and the value, with strings as a 4-byte length and their UTF-8 bytes; for
            // example {"a":1} is 4 + 4 + 1 + 1 + 4 = 14 bytes, and bytes from the library's
            // DataMap do not parse here.
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                writeString(out, entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof String) {
                    out.writeByte(TYPE_STRING);
                    writeString(out, (String) value);
                } else if (value instanceof Boolean) {
                    out.writeByte(TYPE_BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else {
                    out.writeByte(TYPE_NULL);
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        DataMap dataMap = new DataMap();
        try {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = readString(in);
                byte type = in.readByte();
                if (type == TYPE_INT) {
                    dataMap.mMap.put(key, in.readInt());
                } else if (type == TYPE_STRING) {
                    dataMap.mMap.put(key, readString(in));
                } else if (type == TYPE_BOOLEAN) {
                    dataMap.mMap.put(key, in.readBoolean());
                } else if (type == TYPE_NULL) {
                    // A string stored with putString(key, null) comes back as the key with a null
                    // value, so containsKey stays true while getString gives the default.
                    dataMap.mMap.put(key, null);
                } else {
                    throw new IllegalArgumentException("not a DataMap: unknown value type " + type);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return dataMap;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad string length " + length);
        }
        byte[] utf8 = new byte[length];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
