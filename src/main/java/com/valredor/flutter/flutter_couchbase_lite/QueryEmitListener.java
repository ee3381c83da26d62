package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.EventChannel;

/**
 * Stream handler of the queryEmit channel: keeps the sink of the listening Dart side, which the
 * manager and the live queries post their events to; null while nobody listens.
 */
class QueryEmitListener implements EventChannel.StreamHandler {

    /**
     * Each new listen replaces the sink. Readers must check for null, because a cancel from Dart
     * clears it.
     */
    EventChannel.EventSink eventSink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
