// Stand-in for Firebase Realtime Database's FirebaseDatabase: the whole tree lives in this
// process. On first use it is seeded from the Firebase JSON export named by the system property
// firebase.database.json (empty without it); writes stay in memory. Maps are TreeMaps in key
// order, leaves are String, Boolean, Long or Double. A write copies the maps along its path
// instead of changing them, so snapshots can share nodes safely.
package com.google.firebase.database;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** System property naming the JSON file that seeds the database. */
    static final String SEED_PROPERTY = "firebase.database.json";

    private static FirebaseDatabase sInstance;

    private final List<Registration> mRegistrations = new ArrayList<>();
    private boolean mLoaded;
    private Object mRoot;

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here; the real getInstance throws IllegalStateException when the
     * default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /**
     * This never throws; the real method throws DatabaseException when it is called after the
     * instance has already been used, for example after getReferenceFromUrl.
     */
    public void setPersistenceEnabled(boolean enabled) {
        // Nothing to do: the data already lives in this process.
    }

    /** The URL names the server this stand-in replaces; only its path is used. */
    public DatabaseReference getReferenceFromUrl(String url) {
        // Any host passes here; the real method throws DatabaseException when the URL does not
        // name this database.
        return new DatabaseReference(this,
                Query.split(Collections.<String>emptyList(), Uri.parse(url).getPath()));
    }

    synchronized void write(List<String> path, Object node) {
        Object before = root();
        mRoot = put(before, path, 0, node);
        for (Registration r : new ArrayList<>(mRegistrations)) {
            List<String> at = r.query.mPath;
            if (r.once) continue;
            if (startsWith(path, at)
                    || (startsWith(at, path) && !equal(get(before, at), get(mRoot, at)))) {
                deliver(r, r.query.snapshot(get(mRoot, at)));
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        mRegistrations.add(r);
        deliver(r, query.snapshot(get(root(), query.mPath)));
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.mPath.equals(query.mPath)
                    && (query.isPlain() || query.sameSpec(r.query))) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void deliver(final Registration r, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!r.active) return;
                    if (r.once) {
                        r.active = false;
                        mRegistrations.remove(r);
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private Object root() {
        if (!mLoaded) {
            String file = System.getProperty(SEED_PROPERTY);
            mRoot = file == null ? null : load(file);
            mLoaded = true;
        }
        return mRoot;
    }

    private static Object load(String file) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + SEED_PROPERTY + " file " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        TreeMap<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) map.put(key, child);
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            return JSONObject.NULL.equals(json) ? null : node(json);
        }
        return map.isEmpty() ? null : map;
    }

    /** The stored form of a written value: Long or Double numbers, TreeMaps, null for nothing. */
    static Object node(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                double d = ((Number) value).doubleValue();
                boolean whole = d == Math.rint(d) && Math.abs(d) < 9.0e15;
                return whole ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                Query.checkKey(key);
                Object child = node(entry.getValue());
                if (child != null) map.put(key, child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("The database stand-in stores String, Boolean, "
                + "numbers, maps and null, not " + value.getClass().getName());
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
