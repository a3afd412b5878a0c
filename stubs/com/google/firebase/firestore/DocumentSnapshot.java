// Stand-in for Cloud Firestore's document snapshot: a copy of a document taken at read time.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Long getLong(String field) {
        Object value = data == null ? null : data.get(field);
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }
}
