/*
 * The shared arguments are checked once for every method, then the call is dispatched by method
 * name to the manager and gets one reply. The Map check runs first, then the url parse, then the
 * cookie check, so a call with several bad arguments reports only the first failure. Every branch
 * that reaches the end answers success with null, while errors and notImplemented return early so
 * that no second reply is sent.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Routes calls on the replicator channel to the shared CouchLiteManager: continuous and one-shot
 * push and pull replications with a Sync Gateway url and session cookie, and their restart.
 */
class ReplicatorMethodCallHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // call.argument reads from a Map, so any other kind of arguments is refused before an
        // argument is read.
        if(!(call.arguments instanceof Map)) {
            result.error("errorArguments", "Arguments are missing.", null);
            return;
        }

        final String cookieName = call.argument("cookieName");
        final String token = call.argument("token");
        final List<String> docIds = call.argument("docIds");
        final URL url;

        try {
            // A missing url becomes the text "null" through String.valueOf, which has no protocol,
            // so new URL throws and the call is rejected as invalid.
            url = new URL(String.valueOf((Object) call.argument("url")));
        } catch (MalformedURLException e) {
            result.error("errorArguments", "Url is not valid.", null);
            return;
        }

        if(cookieName == null || token == null) {
            result.error("errorArguments", "Cookie name or token are missing.", null);
            return;
        }

        CouchLiteManager couchLiteManager = FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager;

        if("createContinuousPushReplicationWithUrl".equalsIgnoreCase(call.method)){
            couchLiteManager.createContinuousPushReplicationWithUrl(url, cookieName, token);
        }
        else if("createContinuousPullReplicationWithUrl".equalsIgnoreCase(call.method)){
            couchLiteManager.createContinuousPullReplicationWithUrl(url, cookieName, token);
        }
        else if("restartReplicationsWithUrl".equalsIgnoreCase(call.method)){
            couchLiteManager.restartReplicationsWithUrl(url, cookieName, token);
        }
        else if("createOneShotPushReplicationWithUrl".equalsIgnoreCase(call.method)
                || "createOneShotPullReplicationWithUrl".equalsIgnoreCase(call.method)){

            // A one-shot replication is limited to the listed documents.
            if(docIds == null) {
                result.error("errorArguments", "Document ids are missing.", null);
                return;
            }

            if("createOneShotPushReplicationWithUrl".equalsIgnoreCase(call.method)) {
                couchLiteManager.createOneShotPushReplicationWithUrl(url, cookieName, token, docIds);
            } else {
                couchLiteManager.createOneShotPullReplicationWithUrl(url, cookieName, token, docIds);
            }
        }
        else{
            // This runs only after all the shared checks have passed, so an unknown method sent
            // with bad arguments gets errorArguments instead of notImplemented.
            result.notImplemented();
            return;
        }

        result.success(null);
    }
}
