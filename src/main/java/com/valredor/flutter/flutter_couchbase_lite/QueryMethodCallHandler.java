package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Routes calls on the query channel to the shared CouchLiteManager: a named live query with its
 * version and conditions, whose rows are emitted on the queryEmit channel.
 */
class QueryMethodCallHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if("createQueryWithUniqueName".equalsIgnoreCase(call.method)){

            // call.argument reads from a map and throws for a list or single value, so that case
            // becomes an error reply.
            if(!(call.arguments instanceof Map)) {
                result.error("errorArguments", "Arguments are missing.", null);
                return;
            }

            final String name = call.argument("name");
            final String version = call.argument("version");
            final Map<String, Object> conditions = call.argument("conditions");

            // All three arguments are required; an empty conditions map is accepted.
            if(name == null || version == null || conditions == null) {
                result.error("errorArguments", "Name, version or conditions are missing.", null);
                return;
            }

            FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.createQueryWithUniqueName(name, version, conditions);
            result.success(null);
        }
        else{
            // Only createQueryWithUniqueName is handled here.
            result.notImplemented();
        }
    }
}
