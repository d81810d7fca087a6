// Stand-in for the Firebase Realtime Database client: the listener interface of the in-memory
// database (see FirebaseDatabase). Callbacks arrive on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
