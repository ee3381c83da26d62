/*
 * Holds one Couchbase Lite Manager and at most one open Database, and exposes them to the plugin.
 * It covers opening, closing and deleting the database, continuous and one-shot push and pull
 * replication with cookie authentication, live queries, document reads and writes, and maintenance
 * such as purging, compaction and conflict resolution. getCbLiteManager creates the manager and
 * initializeDatabaseWith opens the database. Most other methods return early with null, false, -1
 * or an empty result while the database field is null. Live queries and replication observers
 * share one QueryEmitListener and post their events to its sink on the main looper: status updates
 * and unauthorized errors for replications, result sets for queries.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.RevisionList;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.internal.RevisionInternal;
import com.couchbase.lite.replicator.RemoteRequestResponseException;
import com.couchbase.lite.replicator.Replication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CouchLiteManager {

    private Manager manager;
    private Database database;
    private Replication pushReplication;
    private Replication pullReplication;
    /**
     * The name under which setReplicationPushFilter registers the filter on the database and by
     * which the continuous push replication refers to it; the two must stay equal.
     */
    private final String pushFilterName = "PushReplicationFilter";
    /**
     * 31556926000 ms is 31556926 seconds, about 365.24 days, so the session cookie lasts roughly
     * one year.
     */
    private static final long syncGatewayCookieMaxAgeInMillis = 31556926000L;
    /**
     * Package-private so the plugin can set its event sink. The same instance is handed to every
     * live query.
     */
    QueryEmitListener emitListener = new QueryEmitListener();
    /**
     * Holds the live queries created here so they stay referenced; it is emptied when the database
     * is deleted.
     */
    private List<CouchLiteLiveQuery> liveQueries = new ArrayList<>();


    /**
     * If the Manager constructor throws IOException, the trace is printed and the returned
     * instance keeps a null manager, which makes initializeDatabaseWith a no-op.
     */
    public static CouchLiteManager getCbLiteManager(Context context) {
        CouchLiteManager couchLiteManager = new CouchLiteManager();

        try {
            AndroidContext androidContext = new AndroidContext(context);
            couchLiteManager.manager = new Manager(androidContext, Manager.DEFAULT_OPTIONS);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return couchLiteManager;
    }


    /**
     * Enables verbose logging for the Sync, CBLite, View and Database domains.
     */
    public void setLogging() {

        List<String> logNames = new ArrayList<>(Arrays.asList("Sync", "CBLite", "View", "Database"));

        Iterator<String> iterator = logNames.iterator();
        while (iterator.hasNext()) {
            // Manager.enableLogging is static, so this applies to the whole process, not just this
            // instance.
            Manager.enableLogging(iterator.next(), com.couchbase.lite.util.Log.VERBOSE);
        }
    }

    /**
     * Does nothing while a database is already open, so a second call with a different name keeps
     * the first database.
     */
    void initializeDatabaseWith(String databaseName) {

//        Check manager
        if (this.manager == null) return;

//        If Database is already initialized
        if (this.database != null) return;

//        database Options
        try {
            DatabaseOptions options = new DatabaseOptions();
            options.setCreate(true);

//            Closing database if it is opened
            this.closeDatabase();

//            Initialize database
            this.database = this.manager.openDatabase(databaseName, options);

            if (this.database != null) {
                // Limits each document's revision tree to 4 revisions, so older revision metadata
                // is pruned.
                this.database.setMaxRevTreeDepth(4);
            }

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null lets initializeDatabaseWith open a database again.
     */
    void closeDatabase() {

//        Checking null
        if (this.database == null) return;

        this.database.close();
        this.database = null;
    }

    /**
     * Replications are stopped but their fields keep the stopped objects; the create methods treat
     * a non-running replication as replaceable. If delete throws, the database field stays set.
     */
    void deleteDatabase() {

//        Checking null
        if (this.database == null) return;

        try {

//            Stops replications
            if (this.pushReplication != null) this.pushReplication.stop();
            if (this.pullReplication != null) this.pullReplication.stop();

//            clear up live queries
            this.liveQueries.clear();

//            Deletes database
            this.database.delete();
            this.database = null;

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the database, not on a replication. Only the continuous push replication
     * refers to it by name.
     */
    private void setReplicationPushFilter() {

        if (this.database == null) return;

        this.database.setFilter(pushFilterName, new ReplicationFilter() {
            @Override
            public boolean filter(SavedRevision revision, Map<String, Object> params) {

//                Deletions are not pushed
                if (revision.isDeletion()) return false;

                String documentType = null;

                if (revision.getProperties().get("documentType") != null) {
                    documentType = revision.getProperties().get("documentType").toString();
                }

                // Example: documentType "action" or "User_Transit" is pushed, while "USER" or a
                // missing documentType is refused and logged.
                boolean allowReplication = documentType != null && (documentType.equalsIgnoreCase("ACTION") || documentType.equalsIgnoreCase("USER_TRANSIT"));

                if (!allowReplication) {
                    Log.d("Push Replication Filter", "Denied Document Info: \n" + "Doc ID:" + revision.getProperties().get("_id") + "\n" + "Revision ID:" + revision.getProperties().get("_rev"));
                }

                return allowReplication;
            }
        });
    }


    //region Replication - Push
//    #pragma mark
//    #pragma mark Creating Replications

    void createContinuousPushReplicationWithUrl(URL url, String cookieName, String token) {

//        Checking null
        if (this.database == null) return;

//        If PUSH replication is not initialized or running, create or start replication
        if (this.pushReplication == null || !this.pushReplication.isRunning()) {

//            Creates push replication
            this.pushReplication = this.database.createPushReplication(url);

//            Set cookie
            this.pushReplication.setCookie(cookieName, token, "/", syncGatewayCookieMaxAgeInMillis, false, false);

//            Sets push replications properties
            this.pushReplication.setContinuous(true);

//            Setting headers
            Map<String, Object> headers = new HashMap<>();
            // This header and the ones on the other replications carry a type string with each
            // request to the remote endpoint.
            headers.put("X-Ts-Replication-Type", "PUSH");
            this.pushReplication.setHeaders(headers);

//            Setting Filters For push replica
            this.pushReplication.setFilter(pushFilterName);

//            Listening for changes
            this.pushReplication.addChangeListener(new Replication.ChangeListener() {
                @Override
                public void changed(Replication.ChangeEvent changeEvent) {
                    replicationChanged(changeEvent);
                }
            });
            // Registers the filter on the database before start, so the first push already has the
            // named filter available.
            this.setReplicationPushFilter();

//            Starts push replication
            this.pushReplication.start();
        }
    }

    /**
     * The replication is not stored and has no change listener, so its status is never emitted and
     * it cannot be looked up later. It sets no filter, so the listed documents are pushed whatever
     * their documentType.
     */
    void createOneShotPushReplicationWithUrl(URL url, String cookieName, String token, List<String> docsList) {

//        Checking null
        if (this.database == null) return;

        Replication oneShotPushReplication = this.database.createPushReplication(url);

//       Set cookie
        oneShotPushReplication.setCookie(cookieName, token, "/", syncGatewayCookieMaxAgeInMillis, false, false);

//        Sets push replications properties
        oneShotPushReplication.setContinuous(false);

//        Setting headers and adding string for identification
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Ts-Replication-Type", "ONE-SHOT-PUSH");

        oneShotPushReplication.setHeaders(headers);
        // Limits the replication to the given document IDs.
        oneShotPushReplication.setDocIds(docsList);

        oneShotPushReplication.start();
    }
    //endregion

    //region Replication - Pull

    void createContinuousPullReplicationWithUrl(URL url, String cookieName, String token) {

//        Checking null
        if (this.database == null) return;

//        If PULL replication is not initialized or running, create or start replication
        if (this.pullReplication == null || !this.pullReplication.isRunning()) {
            // Pull replication installs no filter, so all documents the remote returns for this
            // session are pulled.
            this.pullReplication = this.database.createPullReplication(url);
//            Set cookie
            this.pullReplication.setCookie(cookieName, token, "/", syncGatewayCookieMaxAgeInMillis, false, false);

//            Sets pull replications properties
            this.pullReplication.setContinuous(true);

//            Setting headers and adding string for identification
            Map<String, Object> myHeaders = new HashMap<>();
            myHeaders.put("X-Ts-Replication-Type", "PULL");

            this.pullReplication.setHeaders(myHeaders);

//            Listening for changes
            this.pullReplication.addChangeListener(new Replication.ChangeListener() {
                @Override
                public void changed(Replication.ChangeEvent changeEvent) {
                    replicationChanged(changeEvent);
                }
            });

//            Starts pull replication
            this.pullReplication.start();
        }
    }

    /**
     * Like the one-shot push: it is not stored, has no status listener, and is limited to
     * docsList.
     */
    void createOneShotPullReplicationWithUrl(URL url, String cookieName, String token, List<String> docsList) {

//        Checking null
        if (this.database == null) return;

        Replication oneShotPullReplication = this.database.createPullReplication(url);

//       Set cookie
        oneShotPullReplication.setCookie(cookieName, token, "/", syncGatewayCookieMaxAgeInMillis, false, false);

//        Sets pull replications properties
        oneShotPullReplication.setContinuous(false);

//        Setting headers and adding string for identification
        Map<String, Object> headers = new HashMap<>();
        headers.put("X-Ts-Replication-Type", "ONE-SHOT-PULL");

        oneShotPullReplication.setHeaders(headers);
        oneShotPullReplication.setDocIds(docsList);

        oneShotPullReplication.start();
    }

    //endregion


//    #pragma mark
//    #pragma mark  Stops existing replications

    void restartReplicationsWithUrl(URL url, String cookieName, String token) {

//        Push
        Replication pushReplication = this.getContinuousReplicationWithType(false);
        // Looks up the running continuous push through the database's replication list rather than
        // the field. If none is running, no push is started here.
        if (pushReplication != null) {

//        Stop current replication; it stops asynchronously, so it is no longer taken as the running one
            pushReplication.stop();
            this.pushReplication = null;

//        Restart replication
            this.createContinuousPushReplicationWithUrl(url, cookieName, token);
        }

//        Pull
        Replication pullReplication = this.getContinuousReplicationWithType(true);
        // Same as the push case: a pull is recreated only if a continuous pull is currently
        // running.
        if (pullReplication != null) {

//        Stop current replication; it stops asynchronously, so it is no longer taken as the running one
            pullReplication.stop();
            this.pullReplication = null;

//        Restart replication
            this.createContinuousPullReplicationWithUrl(url, cookieName, token);
        }


    }


    //region #pragma mark replication - Observers

    private void replicationChanged(Replication.ChangeEvent changeEvent) {

        // Called for every change event of both continuous replications, including repeats of the
        // same status.
        if (changeEvent == null) return;

        Replication replication = changeEvent.getSource();

        Replication.ReplicationStatus replicationStatus = replication.getStatus();

        String status;

        // Any status other than active, offline or stopped, idle included, is reported as IDLE.
        if (replicationStatus == Replication.ReplicationStatus.REPLICATION_ACTIVE) {
            status = "ACTIVE";
        } else if (replicationStatus == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
            status = "OFFLINE";
        } else if (replicationStatus == Replication.ReplicationStatus.REPLICATION_STOPPED) {
            status = "STOPPED";
        } else {
            status = "IDLE";
        }

        /**
         * Emits replication status
         */
        final Map<String, Object> statusEmitHandlerObject = new HashMap<>();
        // Event shape: {"REPLICATION-STATUS": "ACTIVE"}. It carries no replication direction, so
        // push and pull updates look the same.
        statusEmitHandlerObject.put("REPLICATION-STATUS", status);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (emitListener != null && emitListener.eventSink != null) {
                    emitListener.eventSink.success(statusEmitHandlerObject);
                }
            }
        });

        Throwable throwable = changeEvent.getError();
        if (throwable == null) return;

        if (!(throwable instanceof RemoteRequestResponseException)) return;

        int statusCode = ((RemoteRequestResponseException) throwable).getCode();

        // Only an HTTP 401 from the remote is reported as {"UN-AUTHORIZED": true}; other codes
        // such as 403 or 500, and non-HTTP errors, produce only the status event.
        if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) return;

//        CheckAuth handler
        final Map<String, Object> emitHandlerObject = new HashMap<>();
        emitHandlerObject.put("UN-AUTHORIZED", true);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (emitListener != null && emitListener.eventSink != null) {
                    emitListener.eventSink.success(emitHandlerObject);
                }
            }
        });

    }

    //endregion


    //region #pragma mark
//    #pragma mark Query

    void createQueryWithUniqueName(String name, String version, Map<String, Object> conditions) {

//        Checking database
        if (this.database == null) return;

        // getView returns the existing view for this name or creates one. Calling again with the
        // same name replaces its map function and adds another live query to the list.
        View view = this.database.getView(name);

//        Initialize query and start query
        CouchLiteLiveQuery liveQuery = CouchLiteLiveQuery.initWithName(name, version, conditions, view, this.emitListener);
        liveQuery.createQuery();

//        Adding query to existing array
        this.liveQueries.add(liveQuery);
    }

//    #pragma mark
//    #pragma mark Get document

    Map<String, Object> getDocumentWithId(String docId) {

        // Database.getDocument creates an unsaved document when none exists, so a missing ID gives
        // null properties rather than a null document.
        if(this.database == null) return null;

        Document document = this.database.getDocument(docId);

        if (document == null) return null;

        return  document.getProperties();
    }

    Map<String, Object> getExistingDocumentWithId(String docId) {
        if (this.database == null) return null;

        // Unlike getDocument, getExistingDocument returns null for an ID that has never been
        // saved, so no document is created.
        Document document = this.database.getExistingDocument(docId);

        if (document == null) return null;

        return document.getProperties();
    }

    /**
     * First tries putProperties, which fails with a conflict when properties carry no _rev, or one
     * that is not current, for an existing document. The fallback merges into the latest revision
     * instead. Example: {"status": "DONE", "note": null} sets status and leaves note unchanged,
     * because null values are skipped.
     */
    boolean saveDocumentWithId(String docId, final Map<String, Object> properties) {

//        Checking reference
        if (this.database == null) return false;

        final Document document = this.database.getDocument(docId);
        if (document == null) return false;

//        Get and modify properties
        try {
            document.putProperties(properties);
            return true;
        } catch (CouchbaseLiteException e) {

//            Try with update handler
            try {
                document.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision newRevision) {
                        Map<String, Object> updateProperty = newRevision.getProperties();

                        for (Map.Entry<String, Object> entry : properties.entrySet()) {

                            Object value = properties.get(entry.getKey());
                            if (value == null) {
                                continue;
                            }

                            updateProperty.put(entry.getKey(), value);
                        }

                        return true;
                    }
                });

                // Reached only after update returns without throwing; the updater always returns
                // true, so every call attempts a save.
                return true;

            } catch (CouchbaseLiteException exception) {
                exception.printStackTrace();
                return false;
            }
        }
    }

    /**
     * purge removes the document and its history locally without leaving a deletion revision, so
     * nothing about it is replicated. A missing ID counts as success.
     */
    boolean deleteDocumentWithId(String docId) {

//        checking db
        if (this.database == null) return false;

        try {
            Document doc = this.database.getExistingDocument(docId);

            //        checking doc
            if (doc == null) return true;

            doc.purge();

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * With no database, or no running continuous push, the document is reported as pending. A
     * document that does not exist is never pending. Otherwise the push replication decides.
     */
    boolean isDocumentPendingWithId(String docId) {

        if (this.database == null) return true;

        Document document = this.database.getExistingDocument(docId);

        if (document == null) return false;

        if (this.pushReplication == null || !this.pushReplication.isRunning()) {
            return true;
        }

        return this.pushReplication.isDocumentPending(document);
    }


    //region Replications getter
    Replication getContinuousReplicationWithType(boolean pull) {

        if (this.database == null) return null;

        // Returns the first running continuous replication of the requested direction in the
        // database's list; one-shot replications are never returned.
        List<Replication> allReplication = this.database.getAllReplications();

        for (Replication replication : allReplication) {
            if (replication.isRunning() && replication.isContinuous()) {

                if (pull && replication.isPull()) {
                    return replication;
                } else if (!pull && !replication.isPull()) {
                    return replication;
                }
            }
        }

        return null;
    }
    //endregion

    public long getTotalDataSize() {

        // -1 means no database is open.
        if (this.database == null) return -1;

        return this.database.totalDataSize();
    }

    public int getDocumentCount() {

        // -1 means no database is open.
        if (this.database == null) return -1;

        return this.database.getDocumentCount();
    }

    public boolean purgeRevisions(String docId) {

        if (this.database == null) return false;

        Document doc = this.database.getExistingDocument(docId);
        String revisionId = "";

        if (doc != null) {
            revisionId = doc.getCurrentRevisionId();
        }

        RevisionList allRevisions = this.database.getAllRevisions(docId, false);
        if (allRevisions == null) return false;

        List<String> revisionIdArray = new ArrayList<>();
        // If the document exists and is not deleted, every revision except the current live one is
        // purged. Example: revisions 1-a, 2-b and 3-c with current 3-c give the list [1-a, 2-b]. A
        // missing or deleted document gets "*", which purges the whole document.
        if (!revisionId.isEmpty() && !doc.isDeleted()) {
            Iterator<RevisionInternal> iterator = allRevisions.iterator();
            while (iterator.hasNext()) {

                RevisionInternal rev = iterator.next();
                String revId = rev.getRevID();

                if (!rev.isDeleted() && revisionId.equals(revId)) continue;
                revisionIdArray.add(revId);
            }
        } else {
            revisionIdArray.add("*");
        }

        Map<String, List<String>> revisionToBePurged = new HashMap<>();
        revisionToBePurged.put(docId, revisionIdArray);

        this.database.purgeRevisions(revisionToBePurged);

        return true;
    }

    public List<String> getMatchingDocIds(List<String> tableNames, boolean retrieveAll) {

        List<String> finalIds = new ArrayList<>();

        if (this.database == null) return finalIds;

        try {
            // Deleted documents are included, so their IDs can also be returned.
            Query query = this.database.createAllDocumentsQuery();
            query.setAllDocsMode(Query.AllDocsMode.INCLUDE_DELETED);
            query.setPrefetch(false);

            QueryEnumerator queryRows = query.run();
            Iterator<QueryRow> queryRowsIterator = queryRows.iterator();

            while (queryRowsIterator.hasNext()) {
                QueryRow queryRow = queryRowsIterator.next();
                String id = queryRow.getDocumentId();

//                If all doc ids are requested
                if (retrieveAll) {
                    finalIds.add(id);
                    continue;
                }

//                Keeps the id if it starts with any of the table names
                boolean matchesTableName = false;
                for (String tableName : tableNames) {
                    // Prefix match: with tableNames ["ACTION_"], "ACTION_12" is kept and "USER_1"
                    // is dropped. Once one prefix matches, the flag stays true. An empty
                    // tableNames list keeps nothing.
                    if (!matchesTableName && !id.startsWith(tableName)) continue;
                    matchesTableName = true;
                }

                if (!matchesTableName) continue;
                finalIds.add(id);
            }

        } catch (CouchbaseLiteException e) {
            // On a query failure, the IDs collected so far are returned.
            e.printStackTrace();
        }

        return finalIds;
    }

    public boolean compactDb() {
        // Returns false only when no database is open; an exception from compact is printed and
        // true is still returned.
        if (this.database == null) return false;

        try {
            this.database.compact();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return true;
    }

    public Map<String, Object> getConflictedDocumentsCount() {

        Map<String, Object> conflictedDocsWithCount = new HashMap<>();

        if (this.database == null) return conflictedDocsWithCount;

        try {
            Query query = this.database.createAllDocumentsQuery();
            // Only documents with conflicting leaf revisions are returned, each mapped to the size
            // of its conflicting-revision list.
            query.setAllDocsMode(Query.AllDocsMode.ONLY_CONFLICTS);

            QueryEnumerator queryRows = query.run();
            Iterator<QueryRow> iterator = queryRows.iterator();

            while (iterator.hasNext()) {
                QueryRow queryRow = iterator.next();

                conflictedDocsWithCount.put(queryRow.getDocumentId(), queryRow.getConflictingRevisions().size());
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return conflictedDocsWithCount;
    }

    public boolean resolveConflict(String docId) {

        if (this.database == null) return false;

        Document document = this.database.getExistingDocument(docId);
        if (document == null) return false;
        // The current (winning) revision is read once, before any of the saves below add new
        // revisions.
        SavedRevision currentRevision = document.getCurrentRevision();

        try {
            List<SavedRevision> revisions = document.getConflictingRevisions();
            Iterator<SavedRevision> iterator = revisions.iterator();

            while (iterator.hasNext()) {
                SavedRevision aRevision = iterator.next();
                UnsavedRevision newRevision = aRevision.createRevision();

                // Revisions are compared by id. The current one is rewritten with the
                // document's properties and every other branch is closed with a deletion. Returns
                // false if a save fails.
                if (currentRevision.equals(aRevision)) {
                    newRevision.setProperties(document.getProperties());
                } else {
                    newRevision.setProperties(new HashMap<String, Object>());
                    newRevision.setIsDeletion(true);
                }

                // Each save adds a child to its own branch. Example: with leaves 3-a (current) and
                // 3-b, 3-a gets a child with the same properties and 3-b gets a deletion child, so
                // one live branch remains.
                newRevision.save();
            }

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
