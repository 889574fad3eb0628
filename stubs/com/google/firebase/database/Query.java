package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's query: the value at a path, its children sorted by one child's value if
 * asked. Listeners are told at once and, for value listeners, again on every change.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Called before this method returns; Firebase delivers the value later, on the main
        // thread.
        listener.onDataChange(snapshot());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // One query per listener here, so adding it again moves it; Firebase keeps both.
        database.listeners.put(listener, this);
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (orderBy != null && value instanceof Map) {
            // A stable sort of key-ordered children: equal values stay in key order.
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
            children.sort((a, b) -> compare(new DataSnapshot(a.getValue()).child(orderBy).getValue(),
                    new DataSnapshot(b.getValue()).child(orderBy).getValue()));
            Map<String, Object> sorted = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                sorted.put(child.getKey(), child.getValue());
            }
            value = sorted;
        }
        return new DataSnapshot(value);
    }

    /**
     * Firebase's order of values: missing, booleans, numbers, strings, then objects.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0 || a == null || a instanceof Map) {
            return byKind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
