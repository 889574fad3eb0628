package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database service, whose Android SDK no registry here serves:
 * one in-process tree, shared by the whole process as the server is shared by both users. Children
 * are kept in key order, a null value deletes, and every value listener is told of each change.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /**
     * Turns beans into plain values and back by their property names, as Firebase does: whole
     * numbers come back as Long and properties that the class lacks are ignored.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.USE_LONG_FOR_INTS);

    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private Object root;
    private long lastPushId;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * A copy of the value at the path, so that later writes leave a snapshot as it was.
     */
    Object read(String path) {
        return plain(new DataSnapshot(root).child(path).getValue());
    }

    void write(String path, Object value) {
        root = put(root, keys(path), 0, plain(value));
    }

    void changed() {
        // Every value listener gets a fresh snapshot on any write, even if its path is untouched;
        // Firebase tells only those whose data changed.
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            if (listeners.get(entry.getKey()) == entry.getValue()) {
                entry.getKey().onDataChange(entry.getValue().snapshot());
            }
        }
    }

    /**
     * Unique and time-ordered: the time in microseconds, raised past the last key given.
     */
    String pushKey() {
        // These keys are a dash and digits, unlike Firebase's 20-character push IDs.
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return "-" + lastPushId;
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    /**
     * Sets the value below node and returns the node, or null once it is left empty.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(children.get(keys.get(index)), keys, index + 1, value);
        if (child == null) {
            children.remove(keys.get(index));
        } else {
            children.put(keys.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * The value as the database keeps it: key-ordered maps without empty children, strings, longs,
     * doubles and booleans.
     */
    static Object plain(Object value) {
        Object converted = MAPPER.convertValue(value, Object.class);
        if (!(converted instanceof Map)) {
            return converted;
        }
        Map<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) converted).entrySet()) {
            Object child = plain(entry.getValue());
            if (child != null) {
                children.put(entry.getKey().toString(), child);
            }
        }
        return children.isEmpty() ? null : children;
    }
}
