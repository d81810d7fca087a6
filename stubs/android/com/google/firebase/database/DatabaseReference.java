// Stand-in for the Firebase Realtime Database client: a reference to one path of the in-memory
// database kept by FirebaseDatabase (see there).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** Accepts "a/b" paths; empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A new child with a unique, time-ordered key. Nothing is written until setValue. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Replaces the value at this path; null (or an object with no properties) deletes it. */
    public Task<Void> setValue(Object value) {
        database.set(path, TreeValues.toTree(value));
        return Tasks.forResult(null);
    }

    /** Called with the current data, then again after every write at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Called once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Stops the listener registered at this path; a callback already posted for it is dropped. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
