/*
 * Each call fetches the manager from the plugin singleton, picks a branch by method name and
 * answers the Dart side exactly once: success with null, an errorArguments error, or
 * notImplemented. Only initializeDatabaseWith reads an argument.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Routes calls on the database channel to the shared CouchLiteManager: open a named database,
 * close it, delete it, turn on logging. Method names are matched case-insensitively.
 */
class DBMethodCallHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        CouchLiteManager couchLiteManager = FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager;

        if("initializeDatabaseWith".equalsIgnoreCase(call.method)){
            final String databaseName = call.argument("databaseName");

            // An empty name is rejected like a missing one, before the manager is touched, and the
            // return keeps a second reply from being sent.
            if(databaseName == null || databaseName.isEmpty()) {
                result.error("errorArguments", "Database name is missing.", null);
                return;
            }

            couchLiteManager.initializeDatabaseWith(databaseName);
            result.success(null);
        }
        else if("closeDatabase".equalsIgnoreCase(call.method)){
            couchLiteManager.closeDatabase();
            result.success(null);
        }
        else if("deleteDatabase".equalsIgnoreCase(call.method)){
            couchLiteManager.deleteDatabase();
            result.success(null);
        }
        else if("setLogging".equalsIgnoreCase(call.method)){
            couchLiteManager.setLogging();
            result.success(null);
        }
        else{
            // Any other name, for example "openDatabase", gets notImplemented, so the Dart call
            // fails with a MissingPluginException.
            result.notImplemented();
        }
    }
}
