package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's snapshot: a copy of the value at one path when it was read.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    /**
     * Keys are not checked here, unlike Firebase, which throws a DatabaseException for a path that
     * holds '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        DataSnapshot child = this;
        for (String key : FirebaseDatabase.keys(path)) {
            Object node = child.value instanceof Map ? ((Map<?, ?>) child.value).get(key) : null;
            child = new DataSnapshot(node);
        }
        return child;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
