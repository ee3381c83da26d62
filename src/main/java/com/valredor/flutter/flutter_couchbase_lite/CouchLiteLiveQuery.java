/*
 * Builds a view map function from a conditions map, wraps the view's query as a live query, and
 * passes every new result set to the listener's event sink on the main thread. The map function
 * has two stages. First, an optional KEYS_OR gate requires at least one listed field to hold one
 * of its allowed values. Then each PATHS entry lists field requirements that must all hold, and
 * the first entry that fully matches emits a single row keyed by that entry's name. initWithName
 * must supply non-null conditions and a view before createQuery is called, because the map
 * function reads both.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.os.Handler;
import android.os.Looper;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CouchLiteLiveQuery {

    private String name;
    private Map<String, Object> conditions;
    private String version;
    private View view;
    private QueryEmitListener emitListener;
    private LiveQuery cbLiveQuery;
    /**
     * Reused across change events: QUERY and EMIT are overwritten on each call, which is why a
     * copy is posted.
     */
    private Map<String, Object> emitObject = new HashMap<>();

//    #pragma constructor
    static CouchLiteLiveQuery initWithName(String name, String version, Map<String, Object> conditions, View view, QueryEmitListener emitListener) {
        // Factory with no validation; the query does nothing until createQuery installs the map
        // function and starts it.
        CouchLiteLiveQuery query = new CouchLiteLiveQuery();
        query.name = name;
        query.version = version;
        query.conditions = conditions;
        query.view = view;
        query.emitListener = emitListener;
        return query;
    }

    void createQuery() {

        // The version string goes with the map function, and Couchbase Lite rebuilds the view's
        // index when it differs from the stored one, so changing conditions needs a new version to
        // take effect on already-indexed documents.
        this.view.setMap(new Mapper() {

            @Override
            public void map(Map<String, Object> document, Emitter emitter) {

//              #pragma mark - KEYS OR

                Map<String, List> keysOr = (Map<String, List>) conditions.get("KEYS_OR");
                // Example: KEYS_OR {"status": ["OPEN"], "type": ["A"]} lets through a document
                // whose status is "open", since strings compare case-insensitively. If no entry
                // matches, the map returns before PATHS is checked. A missing or empty KEYS_OR
                // skips this gate entirely.
                if (keysOr != null && keysOr.size() > 0) {

                    Iterator<Map.Entry<String, List>> iterator = keysOr.entrySet().iterator();

                    boolean isSuccess = false;

                    while (iterator.hasNext()) {
                        Map.Entry<String, List> entry = iterator.next();

                        Object keyValue = document.get(entry.getKey());
                        List keyArray = entry.getValue();

                        if (isValueAvailableInArray(keyValue, keyArray)) {
                            isSuccess = true;
                            break;
                        }
                    }

                    // No key matched, so the document is not emitted
                    if (!isSuccess) return;
                }

//              #pragma mark - PATHS

                Map<String, Map<String, List>> paths = (Map<String, Map<String, List>>) conditions.get("PATHS");
                // With no PATHS, no document is ever emitted, whatever KEYS_OR allowed.
                if (paths == null || paths.size() < 1) return;

                Iterator<Map.Entry<String, Map<String, List>>> iterator = paths.entrySet().iterator();

                while (iterator.hasNext()) {

                    Map.Entry<String, Map<String, List>> entry = iterator.next();

                    Map<String, List> keysArr = entry.getValue();
                    // A null requirement map stops the whole map call for this document, so later
                    // paths are never tried.
                    if (keysArr == null) return;

                    // Starts true, so a path with an empty requirement map matches every document
                    // that passed the KEYS_OR gate.
                    boolean isSuccess = true;

                    Iterator<Map.Entry<String, List>> keysArrIterator = keysArr.entrySet().iterator();

                    while (keysArrIterator.hasNext()) {
                        Map.Entry<String, List> keysArrEntry = keysArrIterator.next();

                        Object keyValue = document.get(keysArrEntry.getKey());
                        List keyArray = keysArrEntry.getValue();

                        if (!isValueAvailableInArray(keyValue, keyArray)) {
                            isSuccess = false;
                        }

                        if (!isSuccess) break;
                    }

                    // The first fully matching path wins and the map returns, so a document yields
                    // at most one row. Which path is first depends on the iteration order of the
                    // map passed in.
                    if (isSuccess) {

                        // The row value renames two fields: subType becomes actionSubType and
                        // status becomes actionStatus. Absent fields are stored as null.
                        Map<String, Object> emitValue = new HashMap<>();
                        emitValue.put("id", document.get("_id"));
                        emitValue.put("rev", document.get("_rev"));
                        emitValue.put("actionType", document.get("actionType"));
                        emitValue.put("actionSubType", document.get("subType"));
                        emitValue.put("actionStatus", document.get("status"));
                        emitValue.put("emitKey", entry.getKey());

                        // The row key is the path name, not a document field.
                        emitter.emit(entry.getKey(), emitValue);

                        return;
                    }
                }
            }

        }, this.version);


//        Creates query an observe changes
        this.cbLiveQuery = this.view.createQuery().toLiveQuery();

        this.cbLiveQuery.addChangeListener(new LiveQuery.ChangeListener() {
            @Override
            public void changed(LiveQuery.ChangeEvent event) {
                observeValueForKeyPath(event.getRows());
            }
        });

        // Started only after the listener is attached, so the first result set reaches
        // observeValueForKeyPath.
        this.cbLiveQuery.start();

    }

    /**
     * Every change event sends the full current result set, not a diff. The emitObject map is
     * reused and overwritten, so the main thread is handed a copy of it.
     */
    public void observeValueForKeyPath(QueryEnumerator rows) {

        // Only row values, the maps built in the map function, are collected; row keys are
        // dropped.
        List<Object> emitArray = new ArrayList<>();
        while (rows.hasNext()) {
            emitArray.add(rows.next().getValue());
        }

        this.emitObject.put("QUERY", this.name);
        this.emitObject.put("EMIT", emitArray);
        final Map<String, Object> event = new HashMap<>(this.emitObject);

        // The sink is checked when the runnable runs on the main thread, so events posted while no
        // sink is set are discarded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (emitListener != null && emitListener.eventSink != null) {
                    emitListener.eventSink.success(event);
                }
            }
        });
    }

//    #pragma Check Array

    private boolean isValueAvailableInArray(Object value, List<Object> array) {

        // A missing document field never matches, even if the list contains null.
        if (value == null) return false;

        if (array == null || array.size() < 1) return false;

        Iterator<Object> iterator = array.iterator();

        while (iterator.hasNext()) {

            Object tempValue = iterator.next();

            // Only String–String pairs (case-insensitive) and Integer–Integer pairs can match;
            // Long, Double, Boolean or mixed pairs never do. For example, an Integer 5 matches a
            // list containing the Integer 5, but a Long 5 does not.
            if (tempValue instanceof String && value instanceof String) {
                if (tempValue.toString().equalsIgnoreCase(value.toString())) {
                    return true;
                }
            }

            if (tempValue instanceof Integer && value instanceof Integer) {
                if (Integer.parseInt(tempValue.toString()) == Integer.parseInt(value.toString())) {
                    return true;
                }
            }
        }

        return false;

    }

}
