// Stand-in for the Firebase Realtime Database client: a small in-memory database for this process.
// One tree of maps is kept for the whole process; references read and write paths in it, and listener
// callbacks are posted to the main looper. Nothing is stored on disk or sent over the network.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    /** The process-wide database. A test starts from an empty database by setting this to null. */
    private static FirebaseDatabase instance;

    /** The whole tree: null when empty, otherwise a map (see TreeValues for the value forms). */
    private Object root;
    private final List<Registration> registrations = new ArrayList<Registration>();
    private long lastPushTime;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** "" or "/" is the root; "a/b" is the child b of a. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    /** Time-ordered, unique within this process: a later push always sorts after an earlier one. */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        lastPushTime = now;
        return String.format(java.util.Locale.US, "-P%015d", now);
    }

    synchronized void set(List<String> path, Object treeValue) {
        root = put(root, path, 0, treeValue);
        for (Registration r : new ArrayList<Registration>(registrations)) {
            if (!r.single && (startsWith(path, r.path) || startsWith(r.path, path))) {
                post(r);
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration r = new Registration(path, listener, single);
        registrations.add(r);
        post(r);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration r : new ArrayList<Registration>(registrations)) {
            if (r.listener == listener && r.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** The snapshot is taken now, when the callback is posted. */
    private void post(final Registration r) {
        String key = r.path.isEmpty() ? null : r.path.get(r.path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, TreeValues.copy(get(r.path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!r.active) {
                        return;
                    }
                    if (r.single) {
                        r.active = false;
                        registrations.remove(r);
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns the new value of node after writing value at path[i..]; empty maps become null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : TreeValues.newMap();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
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

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}
