// Stand-in for Firebase Realtime Database's Query: a location of the in-process tree with an
// optional child ordering (orderByChild) and equality filter (equalTo). Value listeners are
// called on the main thread: soon after they are added, and again after each write at or
// under the location, or above it when that write changes the location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    /** Key order: keys that are 32-bit integers first, by value; then the rest, by text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mOrderBy;
    private final boolean mFiltered;
    private final String mEqualTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, boolean filtered,
            String equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mFiltered = filtered;
        mEqualTo = equalTo;
    }

    /** Children ordered by this child's value: missing, false, true, numbers, strings, maps. */
    public Query orderByChild(String path) {
        split(Collections.<String>emptyList(), path);
        return new Query(mDatabase, mPath, path, mFiltered, mEqualTo);
    }

    /** Keeps the children whose ordered-by child (or key, without an ordering) equals value. */
    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.listen(this, listener, true);
    }

    /** On a plain reference this removes the listener from every query at its location. */
    public void removeEventListener(ValueEventListener listener) {
        mDatabase.unlisten(this, listener);
    }

    boolean isPlain() {
        return mOrderBy == null && !mFiltered;
    }

    boolean sameSpec(Query other) {
        return mPath.equals(other.mPath) && equal(mOrderBy, other.mOrderBy)
                && mFiltered == other.mFiltered && equal(mEqualTo, other.mEqualTo);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object node) {
        String key = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
        if (isPlain() || !(node instanceof Map)) {
            return new DataSnapshot(key, mFiltered ? null : node, null);
        }
        final List<String> orderPath =
                mOrderBy == null ? null : split(Collections.<String>emptyList(), mOrderBy);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            Object value = orderPath == null ? entry.getKey()
                    : FirebaseDatabase.get(entry.getValue(), orderPath);
            if (!mFiltered || (mEqualTo == null ? value == null : mEqualTo.equals(value))) {
                entries.add(entry);
            }
        }
        if (orderPath != null) {
            // A stable sort: children with equal values stay in key order.
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareValues(FirebaseDatabase.get(a.getValue(), orderPath),
                            FirebaseDatabase.get(b.getValue(), orderPath));
                }
            });
        }
        TreeMap<String, Object> kept = new TreeMap<>(KEY_ORDER);
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            kept.put(entry.getKey(), entry.getValue());
            children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
        }
        return new DataSnapshot(key, kept.isEmpty() ? null : kept, children);
    }

    /** base followed by the keys of a slash-separated path; empty keys are skipped. */
    static List<String> split(List<String> base, String path) {
        List<String> keys = new ArrayList<>(base);
        if (path != null) {
            for (String key : path.split("/")) {
                if (key.isEmpty()) continue;
                checkKey(key);
                keys.add(key);
            }
        }
        return Collections.unmodifiableList(keys);
    }

    static void checkKey(String key) {
        for (char c : ".#$[]".toCharArray()) {
            if (key.indexOf(c) >= 0) {
                throw new IllegalArgumentException(
                        "Invalid database key \"" + key + "\": keys may not hold . # $ [ ]");
            }
        }
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? Integer.valueOf(n) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
