/*
 * Keeps one lazily created plugin instance that owns the CouchLiteManager and the five channels.
 * Both registration routes, the older registerWith and the embedding's onAttachedToEngine, set
 * applicationContext first and then attach the channels on that shared instance. Each channel gets
 * its own handler, and the query event channel streams through the manager's emitListener.
 * Detaching closes the database, clears every handler and drops the manager, so the next attach
 * builds a fresh one.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterCouchbaseLitePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

    private MethodChannel dbChannel;
    private MethodChannel replicatorChannel;
    private MethodChannel queryChannel;
    private MethodChannel documentChannel;
    private EventChannel emitChannel;
    CouchLiteManager couchLiteManager = null;
    public static Context applicationContext;
    /**
     * The shared instance; handlers reach the manager through it, not through the instance the
     * embedding creates.
     */
    private static FlutterCouchbaseLitePlugin flutterCouchbaseLitePlugin;
    /**
     * The manager is built only on first creation, so applicationContext must already be set by
     * the time this is first called.
     */
    static FlutterCouchbaseLitePlugin getFlutterCouchbaseLitePlugin(){

        if(flutterCouchbaseLitePlugin == null){
            Log.d("CB","getFlutterCouchbaseLitePlugin: CBOject created ");
            flutterCouchbaseLitePlugin = new FlutterCouchbaseLitePlugin();
            flutterCouchbaseLitePlugin.couchLiteManager = CouchLiteManager.getCbLiteManager(applicationContext);
        }
        return flutterCouchbaseLitePlugin;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Without an activity, registration is skipped entirely and no channel is created.
        if (registrar.activity() == null) {
            return;
        }

        applicationContext = registrar.context();
        FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().onAttachedToEngine(registrar.context(), registrar.messenger());
    }

    /**
     * None of the channels opened here uses this class as its handler, so this body is not reached
     * through them.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.d("CB","onAttachedToEngine");
        applicationContext = binding.getApplicationContext();

        // detachChannels nulls the manager while keeping the instance, so a later attach must
        // rebuild it here; the getter would not.
        if (FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager == null) {
            Log.d("CB","onAttachedToEngine - couchLiteManager created");
            FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager = CouchLiteManager.getCbLiteManager(applicationContext);
        }

        // Delegates to the shared instance so the channel fields live where detachChannels later
        // clears them.
        FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().onAttachedToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().detachChannels();
    }

    private void onAttachedToEngine(Context context, BinaryMessenger messenger) {
        dbChannel = new MethodChannel(messenger,"valredor.flutter.couchbase.lite/database");
        dbChannel.setMethodCallHandler(new DBMethodCallHandler());
        replicatorChannel = new MethodChannel(messenger,"valredor.flutter.couchbase.lite/replicator");
        replicatorChannel.setMethodCallHandler(new ReplicatorMethodCallHandler());
        emitChannel = new EventChannel(messenger, "valredor.flutter.couchbase.lite/queryEmit");
        // The stream handler comes from the manager, so the manager must already exist before
        // channels are attached.
        emitChannel.setStreamHandler(couchLiteManager.emitListener);
        queryChannel = new MethodChannel(messenger,"valredor.flutter.couchbase.lite/query");
        queryChannel.setMethodCallHandler(new QueryMethodCallHandler());
        documentChannel = new MethodChannel(messenger,"valredor.flutter.couchbase.lite/document");
        documentChannel.setMethodCallHandler(new DocumentMethodCallHandler());
    }

    private void detachChannels(){
        if(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager != null) {
            // The database is closed before the handlers are removed.
            FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.closeDatabase();
        }

        if(dbChannel != null) {
            dbChannel.setMethodCallHandler(null);
        }

        if(replicatorChannel != null) {
            replicatorChannel.setMethodCallHandler(null);
        }

        if(emitChannel != null) {
            emitChannel.setStreamHandler(null);
        }

        if(queryChannel != null) {
            queryChannel.setMethodCallHandler(null);
        }

        if(documentChannel != null) {
            documentChannel.setMethodCallHandler(null);
        }

        dbChannel = null;
        replicatorChannel = null;
        emitChannel = null;
        queryChannel = null;
        documentChannel = null;
        // Dropping the manager makes the next onAttachedToEngine create a new one.
        FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager = null;

    }
}
