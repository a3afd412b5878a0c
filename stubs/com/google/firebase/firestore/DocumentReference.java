// Stand-in for Cloud Firestore's document reference: reads and writes one in-memory document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        // The task is already complete, unlike Firestore, whose reads finish later.
        return Tasks.forResult(new DocumentSnapshot(db.read(path)));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        db.write(path, data, false);
        return Tasks.forResult(null);
    }

    /** Merges the given fields into the document (SetOptions.merge()). */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        db.write(path, data, true);
        return Tasks.forResult(null);
    }
}
