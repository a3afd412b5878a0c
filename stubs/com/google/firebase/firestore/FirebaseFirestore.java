// Stand-in for Cloud Firestore: an in-memory document store for this process; no network.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> docs = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Empties the store, e.g. between tests. */
    public static void clearAll() {
        synchronized (INSTANCE) {
            INSTANCE.docs.clear();
        }
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> doc = docs.get(path);
        return doc == null ? null : new HashMap<>(doc);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> doc = new HashMap<>();
        // Merge here is shallow: a nested map replaces the stored one, while Firestore merges
        // nested fields.
        if (merge && docs.containsKey(path)) {
            doc.putAll(docs.get(path));
        }
        doc.putAll(data);
        docs.put(path, doc);
    }
}
