/*
 * Exercises the plugin's method channels through AppHost by sending text lines of the form
 * "<channel> <method> <JSON arguments>". Each reply is read back as "method -> reply", and each
 * stream message as "queryEmit event {json}", in host.output. Tests that need storage first call
 * openDatabase, which skips them on processors without a native store build and leaves host.output
 * empty, so output indices in a test count from its own calls. Replication tests start local
 * SyncGateway servers with a session cookie; these are kept in gateways and stopped in @After,
 * together with destroying the activity. Waiting is done by sending "!wait 50" lines in polling
 * loops, each bounded by 15 s.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.couchbase.lite.Database;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valredor.flutter_mobile.AppHost;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import syncgateway.SyncGateway;

@RunWith(RobolectricTestRunner.class)
public class FlutterCouchbaseLitePluginTest {
  /**
   * Each channel prefix ends with a space, so a method name and its arguments can be appended
   * directly after it.
   */
  private static final String DB = "valredor.flutter.couchbase.lite/database ";
  private static final String DOC = "valredor.flutter.couchbase.lite/document ";
  private static final String QUERY = "valredor.flutter.couchbase.lite/query ";
  private static final String REPLICATOR = "valredor.flutter.couchbase.lite/replicator ";
  /**
   * This prefix is followed by the status value and a closing brace, as in awaitLine(STATUS +
   * "\"IDLE\"}").
   */
  private static final String STATUS = "queryEmit event {\"REPLICATION-STATUS\":";
  private final AppHost host = new AppHost();
  private final List<SyncGateway> gateways = new ArrayList<>();

  /** Opens the app's database; skipped where Couchbase Lite's native store has no build. */
  private void openDatabase() {
    String arch = System.getProperty("os.arch");
    // Only x86 family names count as loadable; any other architecture makes the test skip instead
    // of fail.
    boolean loads = arch.equals("amd64") || arch.equals("x86_64") || arch.equals("x86") || arch.equals("i386");
    if (!loads) {
      System.out.println("Skipped: Couchbase Lite 1.x's native SQLite store has no build for " + arch + " (Arm)");
    }
    // The message is printed as well, so a skip shows up in the console output.
    Assume.assumeTrue("Couchbase Lite 1.x's native SQLite store has no build for " + arch + " (Arm)", loads);
    host.run(DB + "initializeDatabaseWith {\"databaseName\":\"core_db\"}");
    host.output.clear();
  }

  private List<String> run(String... lines) {
    // The list returned is all of host.output since it was last cleared, not only the replies to
    // these lines. For example, run(...).get(4) below is the fifth line overall.
    return host.run(Arrays.asList(lines));
  }

  /** The JSON of a reply or event line. */
  private static JsonObject json(String line) {
    // Replies split at " -> " and events at " event ". A reply that is just "null" is not a JSON
    // object, so callers only use this on lines known to hold an object.
    String marker = line.contains(" -> ") ? " -> " : " event ";
    return JsonParser.parseString(line.substring(line.indexOf(marker) + marker.length())).getAsJsonObject();
  }

  /** The database the plugin's manager holds. */
  private static Database database() throws ReflectiveOperationException {
    Field field = CouchLiteManager.class.getDeclaredField("database");
    field.setAccessible(true);
    // This reads the plugin singleton's manager, so it works only after openDatabase has
    // initialized that manager.
    return (Database) field.get(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager);
  }

  /** Each emitted row's document id with the path (emitKey) it matched. */
  private static Map<String, String> emitted(String event) {
    Map<String, String> rows = new HashMap<>();
    for (JsonElement row : json(event).getAsJsonArray("EMIT")) {
      // If the same id occurs twice, the later row replaces the earlier one.
      rows.put(row.getAsJsonObject().get("id").getAsString(), row.getAsJsonObject().get("emitKey").getAsString());
    }
    return rows;
  }

  @After
  public void detach() {
    // detachingThePluginClosesTheDatabase destroys the activity itself, so destroy is only called
    // when that has not already happened.
    if (!host.activity.isDestroyed()) {
      host.controller.destroy();
    }
    for (SyncGateway gateway : gateways) {
      gateway.stop();
    }
  }

  /** A Sync Gateway stand-in that lets in the cookie SyncGatewaySession=token. */
  private SyncGateway gateway(String token) throws IOException {
    SyncGateway gateway = new SyncGateway("SyncGatewaySession", token);
    // Registering the gateway here means @After stops it even when the test fails.
    gateways.add(gateway);
    return gateway;
  }

  /** A replicator call to the gateway with the session cookie's token and the given more arguments. */
  private static String replicate(String method, SyncGateway gateway, String token, String more) {
    // `more` has to start with a comma, for example ",\"docIds\":[\"S1\"]", because it is appended
    // after the token field.
    return REPLICATOR + method + " {\"url\":\"" + gateway.url() + "\",\"cookieName\":\"SyncGatewaySession\",\"token\":\""
        + token + "\"" + more + "}";
  }

  /** Lets replication run until the gateway holds every given document, 15 s at most. */
  private void awaitGateway(SyncGateway gateway, String... ids) {
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
        && !gateway.documents().keySet().containsAll(Arrays.asList(ids)); ) {
      // The wait line runs through the host so that replication and the main looper can make
      // progress between checks.
      host.run("!wait 50");
    }
    assertTrue(gateway.documents().keySet() + " lacks one of " + Arrays.toString(ids),
        gateway.documents().keySet().containsAll(Arrays.asList(ids)));
  }

  /** Lets replication run until an output line ends with the given text, 15 s at most. */
  private void awaitLine(String end) {
    for (long until = System.currentTimeMillis() + 15000; System.currentTimeMillis() < until; host.run("!wait 50")) {
      // The whole output is scanned each round, so a line that appeared before the call also
      // counts.
      for (String line : host.output) {
        if (line.endsWith(end)) {
          return;
        }
      }
    }
    throw new AssertionError("no line ends with " + end + " in " + host.output);
  }

  /** Repeats a call while replication runs, 15 s at most, until its reply ends otherwise than with end; returns the reply. */
  private String awaitReply(String call, String end) {
    String reply = null;
    for (long until = System.currentTimeMillis() + 15000; System.currentTimeMillis() < until; host.run("!wait 50")) {
      // The reply is always the last line, because run returns all output so far.
      reply = run(call).get(host.output.size() - 1);
      if (!reply.endsWith(end)) {
        break;
      }
    }
    return reply;
  }

  /** Lets replication run until the local database holds the document, 15 s at most. */
  private void awaitLocal(String id) {
    // The document counts as pulled once the reply is anything other than "null". If the wait runs
    // out, the still-null reply fails the assertion.
    assertFalse(id + " was not pulled", awaitReply(DOC + "getExistingDocumentWithId {\"docId\":\"" + id + "\"}", "null").endsWith("null"));
  }

  @Test
  public void savedDocumentIsReadBackWithItsIdAndRevision() {
    openDatabase();
    run(DOC + "saveDocumentWithId {\"docId\":\"ACTION_1\",\"properties\":{\"status\":\"OPEN\"}}",
        DOC + "getDocumentWithId {\"docId\":\"ACTION_1\"}");
    assertEquals("saveDocumentWithId -> true", host.output.get(0));
    JsonObject document = json(host.output.get(1));
    assertEquals("ACTION_1", document.get("_id").getAsString());
    // A revision id starting with "1-" marks the document's first revision.
    assertTrue(document.get("_rev").getAsString().startsWith("1-"));
    assertEquals("OPEN", document.get("status").getAsString());
  }

  @Test
  public void unknownDocumentIsNullAndEmptySaveIsAnArgumentError() {
    openDatabase();
    assertEquals(Arrays.asList("getExistingDocumentWithId -> null",
        "saveDocumentWithId -> error errorArguments: Properties are missing.",
        "getDocumentCount -> error errorArguments: Arguments are missing."),
        run(DOC + "getExistingDocumentWithId {\"docId\":\"NOPE\"}", DOC + "saveDocumentWithId {\"docId\":\"A\"}",
            DOC + "getDocumentCount"));
  }

  @Test
  public void saveWithAStaleRevisionMergesIntoTheCurrentOne() {
    openDatabase();
    run(DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"status\":\"OPEN\",\"owner\":\"kim\"}}",
        DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"status\":\"DONE\",\"_rev\":\"1-stale\"}}",
        DOC + "getDocumentWithId {\"docId\":\"A\"}");
    assertEquals("saveDocumentWithId -> true", host.output.get(1));
    JsonObject document = json(host.output.get(2));
    assertTrue(document.get("_rev").getAsString().startsWith("2-"));
    assertEquals("kim", document.get("owner").getAsString());
    assertEquals("DONE", document.get("status").getAsString());
  }

  @Test
  public void deletePurgesTheDocumentAndCountsFollow() {
    openDatabase();
    run(DOC + "saveDocumentWithId {\"docId\":\"ACTION_1\",\"properties\":{\"a\":1}}",
        DOC + "saveDocumentWithId {\"docId\":\"ACTION_2\",\"properties\":{\"a\":2}}",
        DOC + "saveDocumentWithId {\"docId\":\"USER_1\",\"properties\":{\"a\":3}}");
    host.output.clear();
    run(DOC + "getDocumentCount {}",
        DOC + "getMatchingDocIds {\"prefix\":[\"USER\",\"ACTION\"]}",
        DOC + "getMatchingDocIds {\"prefix\":[],\"isAll\":true}",
        DOC + "getMatchingDocIds {\"prefix\":[]}",
        DOC + "deleteDocumentWithId {\"docId\":\"USER_1\"}",
        DOC + "getExistingDocumentWithId {\"docId\":\"USER_1\"}",
        DOC + "getMatchingDocIds {\"prefix\":[],\"isAll\":true}");
    assertEquals(Arrays.asList("getDocumentCount -> 3",
        "getMatchingDocIds -> [\"ACTION_1\",\"ACTION_2\",\"USER_1\"]",
        "getMatchingDocIds -> [\"ACTION_1\",\"ACTION_2\",\"USER_1\"]",
        "getMatchingDocIds -> []",
        "deleteDocumentWithId -> true",
        "getExistingDocumentWithId -> null",
        "getMatchingDocIds -> [\"ACTION_1\",\"ACTION_2\"]"), host.output);
    run(DOC + "getTotalDataSize {}");
    assertTrue(Long.parseLong(host.output.get(7).substring("getTotalDataSize -> ".length())) > 0);
  }

  @Test
  public void maintenanceCallsAnswerFromTheStore() {
    openDatabase();
    run(DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"v\":1}}",
        DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"v\":2,\"_rev\":\"1-stale\"}}");
    host.output.clear();
    // The save with a non-matching revision produced no conflict, so the conflict map is empty and
    // resolveConflict still succeeds.
    assertEquals(Arrays.asList("purgeRevisions -> true", "getConflictedDocumentsCount -> {}", "resolveConflict -> true",
        "compactDb -> true"),
        run(DOC + "purgeRevisions {\"id\":\"A\"}", DOC + "getConflictedDocumentsCount {}", DOC + "resolveConflict {\"docId\":\"A\"}",
            DOC + "compactDb {}"));
    assertEquals(2, json(run(DOC + "getDocumentWithId {\"docId\":\"A\"}").get(4)).get("v").getAsInt());
  }

  @Test
  public void resolvingAConflictKeepsTheWinnerAndDeletesTheOtherBranch() throws Exception {
    openDatabase();
    // The document is written straight through the database so that two branches can be made from
    // revision 1, which the channel calls cannot produce.
    SavedRevision first = database().getDocument("C").putProperties(Collections.<String, Object>singletonMap("v", 1));
    for (int v = 2; v <= 3; v++) {
      UnsavedRevision branch = first.createRevision();
      branch.setUserProperties(Collections.<String, Object>singletonMap("v", v));
      // save(true) allows the conflict, so both saves add a revision 2 branch, and C then has two
      // conflicting revisions.
      branch.save(true);
    }
    run(DOC + "getConflictedDocumentsCount {}", DOC + "getExistingDocumentWithId {\"docId\":\"C\"}",
        DOC + "resolveConflict {\"docId\":\"C\"}", DOC + "getConflictedDocumentsCount {}",
        DOC + "getExistingDocumentWithId {\"docId\":\"C\"}");
    // The count maps each conflicted id to its number of conflicting revisions.
    assertEquals("getConflictedDocumentsCount -> {\"C\":2}", host.output.get(0));
    assertEquals(Arrays.asList("resolveConflict -> true", "getConflictedDocumentsCount -> {}"), host.output.subList(2, 4));
    JsonObject resolved = json(host.output.get(4));
    assertEquals(json(host.output.get(1)).get("v"), resolved.get("v"));
    assertTrue(resolved.get("_rev").getAsString().startsWith("3-"));
  }

  @Test
  public void dumpCopiesTheDatabaseFolder() {
    openDatabase();
    assertEquals(Arrays.asList("dumpDb -> true"), run(DOC + "dumpDb {}"));
    // The dump folder sits beside the files directory, under app_flutter/diagnosis/cb_dump.
    File dump = new File(host.activity.getFilesDir().getParentFile(), "app_flutter/diagnosis/cb_dump/core_db.cblite2/db.sqlite3");
    assertTrue(dump.getPath(), dump.length() > 0);
  }

  @Test
  public void liveQueryEmitsItsRowsAndAgainOnAMatchingSave() {
    openDatabase();
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        DOC + "saveDocumentWithId {\"docId\":\"A1\",\"properties\":{\"documentType\":\"ACTION\",\"status\":\"OPEN\"}}",
        QUERY + "createQueryWithUniqueName {\"name\":\"open\",\"version\":\"1\",\"conditions\":"
            + "{\"KEYS_OR\":{\"documentType\":[\"action\"]},\"PATHS\":{\"open\":{\"status\":[\"OPEN\"]}}}}");
    String first = host.awaitOutput(4).get(3);
    assertEquals("open", json(first).get("QUERY").getAsString());
    assertEquals(Collections.singletonMap("A1", "open"), emitted(first));
    assertTrue(json(first).getAsJsonArray("EMIT").get(0).getAsJsonObject().get("rev").getAsString().startsWith("1-"));
    run(DOC + "saveDocumentWithId {\"docId\":\"A2\",\"properties\":{\"documentType\":\"ACTION\",\"status\":\"OPEN\"}}");
    assertEquals(new HashSet<>(Arrays.asList("A1", "A2")), emitted(host.awaitOutput(6).get(5)).keySet());
  }

  @Test
  public void mapRulesGateOnKeysOrAndMatchTheFirstFullPath() {
    openDatabase();
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        DOC + "saveDocumentWithId {\"docId\":\"other\",\"properties\":{\"documentType\":\"OTHER\",\"status\":\"OPEN\",\"prio\":1}}",
        DOC + "saveDocumentWithId {\"docId\":\"case\",\"properties\":{\"documentType\":\"Action\",\"status\":\"open\",\"prio\":1}}",
        DOC + "saveDocumentWithId {\"docId\":\"prio2\",\"properties\":{\"documentType\":\"ACTION\",\"status\":\"OPEN\",\"prio\":2}}",
        DOC + "saveDocumentWithId {\"docId\":\"late\",\"properties\":{\"documentType\":\"ACTION\",\"status\":\"LATE\",\"prio\":7}}",
        DOC + "saveDocumentWithId {\"docId\":\"none\",\"properties\":{\"documentType\":\"ACTION\",\"status\":\"DONE\",\"prio\":1}}",
        QUERY + "createQueryWithUniqueName {\"name\":\"q\",\"version\":\"1\",\"conditions\":{\"KEYS_OR\":{\"documentType\":[\"action\"]},"
            + "\"PATHS\":{\"first\":{\"status\":[\"OPEN\"],\"prio\":[1]},\"second\":{\"status\":[\"OPEN\",\"LATE\"]}}}}");
    String event = host.awaitOutput(8).get(7);
    Map<String, String> expected = new HashMap<>();
    expected.put("case", "first");
    expected.put("prio2", "second");
    expected.put("late", "second");
    // "other" fails KEYS_OR and "none" matches no path. "case" matches first regardless of letter
    // case. "prio2" fails first on prio but matches second, and "late" matches only second, so
    // each row takes the first path that matches in full.
    assertEquals(expected, emitted(event));
  }

  @Test
  public void aClosedDatabaseAnswersNothingUntilItIsOpenedAgain() {
    openDatabase();
    // While closed, the test expects getDocumentCount to answer -1, and reopening the same name
    // makes saves work again.
    assertEquals(Arrays.asList("closeDatabase -> null", "getDocumentCount -> -1", "initializeDatabaseWith -> null",
        "saveDocumentWithId -> true", "getDocumentCount -> 1"),
        run(DB + "closeDatabase", DOC + "getDocumentCount {}", DB + "initializeDatabaseWith {\"databaseName\":\"core_db\"}",
            DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"v\":1}}", DOC + "getDocumentCount {}"));
  }

  @Test
  public void detachingThePluginClosesTheDatabase() throws Exception {
    openDatabase();
    Database database = database();
    assertTrue(database.isOpen());
    host.controller.destroy();
    // Destroying the activity detaches the plugin, and the test expects that to close the
    // database.
    assertFalse(database.isOpen());
  }

  @Test
  public void unknownMethodsAreNotImplementedOnEveryChannel() {
    // No database is opened here: unknown methods are answered on all three channels without one,
    // so this test also runs on processors where openDatabase would skip.
    assertEquals(Arrays.asList("drop -> not implemented", "drop -> not implemented", "drop -> not implemented"),
        run(DB + "drop", QUERY + "drop {}", DOC + "drop {}"));
  }

  @Test
  public void queryAndDatabaseArgumentsAreRequired() {
    // Both argument errors are raised before any database is needed.
    assertEquals(Arrays.asList("initializeDatabaseWith -> error errorArguments: Database name is missing.",
        "createQueryWithUniqueName -> error errorArguments: Name, version or conditions are missing."),
        run(DB + "initializeDatabaseWith {}", QUERY + "createQueryWithUniqueName {\"name\":\"q\",\"version\":\"1\"}"));
  }

  @Test
  public void continuousPushSendsActionAndTransitDocumentsButNoOtherOneNorADeletion() throws Exception {
    openDatabase();
    SyncGateway gateway = gateway("secret");
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"documentType\":\"ACTION\"}}",
        DOC + "saveDocumentWithId {\"docId\":\"T\",\"properties\":{\"documentType\":\"user_transit\"}}",
        DOC + "saveDocumentWithId {\"docId\":\"O\",\"properties\":{\"documentType\":\"OTHER\"}}",
        DOC + "saveDocumentWithId {\"docId\":\"N\",\"properties\":{\"status\":\"OPEN\"}}",
        replicate("createContinuousPushReplicationWithUrl", gateway, "secret", ""));
    // A (ACTION) and T (user_transit) are pushed. O has another documentType and N has none.
    awaitGateway(gateway, "A", "T");
    // The call is repeated until A is no longer reported as pending.
    assertEquals("isDocumentPendingWithId -> false", awaitReply(DOC + "isDocumentPendingWithId {\"docId\":\"A\"}", "true"));
    run(DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"_deleted\":true,\"_rev\":\"1-stale\"}}",
        DOC + "saveDocumentWithId {\"docId\":\"A2\",\"properties\":{\"documentType\":\"ACTION\"}}");
    awaitGateway(gateway, "A2");
    // Waiting for A2 shows that later changes still get pushed. The exact id set shows that O and
    // N were never sent, and the check below shows that A's deletion was not pushed.
    assertEquals(new HashSet<>(Arrays.asList("A", "T", "A2")), gateway.documents().keySet());
    assertFalse(gateway.documents().get("A").containsKey("_deleted"));
    // An ACTIVE status line may have appeared at any point earlier, since awaitLine scans all
    // output.
    awaitLine(STATUS + "\"ACTIVE\"}");
  }

  @Test
  public void oneShotPullBringsTheListedDocumentsOnly() throws Exception {
    openDatabase();
    SyncGateway gateway = gateway("secret");
    gateway.put("S1", Collections.<String, Object>singletonMap("documentType", "ACTION"));
    gateway.put("S2", Collections.<String, Object>singletonMap("documentType", "ACTION"));
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        replicate("createOneShotPullReplicationWithUrl", gateway, "secret", ",\"docIds\":[\"S1\"]"));
    // Both status lines are looked for in the whole output, so the order of these two waits does
    // not depend on the order in which the lines were emitted.
    awaitLine(STATUS + "\"STOPPED\"}");
    awaitLine(STATUS + "\"ACTIVE\"}");
    host.output.clear();
    run(DOC + "getExistingDocumentWithId {\"docId\":\"S1\"}", DOC + "getExistingDocumentWithId {\"docId\":\"S2\"}");
    // S1 is pulled with the gateway's own revision, while S2 is left out of the docIds list and
    // stays absent locally.
    assertEquals(gateway.documents().get("S1").get("_rev"), json(host.output.get(0)).get("_rev").getAsString());
    assertEquals("getExistingDocumentWithId -> null", host.output.get(1));
  }

  @Test
  public void aWrongTokenIsReportedUnauthorized() throws Exception {
    openDatabase();
    SyncGateway gateway = gateway("secret");
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        replicate("createContinuousPullReplicationWithUrl", gateway, "wrong", ""));
    // The gateway only accepts the "secret" token, so the pull with "wrong" is expected to report
    // UN-AUTHORIZED.
    awaitLine("queryEmit event {\"UN-AUTHORIZED\":true}");
  }

  @Test
  public void restartMovesTheRunningReplicationsToTheNewUrlAndCookie() throws Exception {
    openDatabase();
    SyncGateway first = gateway("secret");
    SyncGateway second = gateway("renewed");
    first.put("F1", Collections.<String, Object>singletonMap("documentType", "ACTION"));
    second.put("S1", Collections.<String, Object>singletonMap("documentType", "ACTION"));
    run(DOC + "saveDocumentWithId {\"docId\":\"A\",\"properties\":{\"documentType\":\"ACTION\"}}",
        replicate("createContinuousPushReplicationWithUrl", first, "secret", ""),
        replicate("createContinuousPullReplicationWithUrl", first, "secret", ""));
    awaitGateway(first, "A");
    awaitLocal("F1");
    // Restarting switches both running replications to the second gateway and its token: the new
    // save B is pushed there and S1 is pulled from it.
    run(replicate("restartReplicationsWithUrl", second, "renewed", ""),
        DOC + "saveDocumentWithId {\"docId\":\"B\",\"properties\":{\"documentType\":\"ACTION\"}}");
    awaitGateway(second, "B");
    awaitLocal("S1");
  }

  @Test
  public void caughtUpAndUnreachableReplicationsReportIdleAndOffline() throws Exception {
    openDatabase();
    SyncGateway gateway = gateway("secret");
    run("valredor.flutter.couchbase.lite/queryEmit listen",
        replicate("createContinuousPushReplicationWithUrl", gateway, "secret", ""));
    awaitLine(STATUS + "\"IDLE\"}");
    // Removing the active network makes the next replication find no connection, and it is
    // expected to report OFFLINE.
    shadowOf((ConnectivityManager) host.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    run(replicate("createContinuousPullReplicationWithUrl", gateway, "secret", ""));
    awaitLine(STATUS + "\"OFFLINE\"}");
  }

  @Test
  public void replicatorArgumentsAreRequired() {
    // The errors are checked in this order: a URL without a scheme, a missing cookie name, a
    // one-shot push without document ids, and no arguments at all.
    assertEquals(Arrays.asList("createContinuousPushReplicationWithUrl -> error errorArguments: Url is not valid.",
        "createContinuousPullReplicationWithUrl -> error errorArguments: Cookie name or token are missing.",
        "createOneShotPushReplicationWithUrl -> error errorArguments: Document ids are missing.",
        "createOneShotPullReplicationWithUrl -> error errorArguments: Arguments are missing."),
        run(REPLICATOR + "createContinuousPushReplicationWithUrl {\"url\":\"gateway\",\"cookieName\":\"c\",\"token\":\"t\"}",
            REPLICATOR + "createContinuousPullReplicationWithUrl {\"url\":\"http://gateway/db\",\"token\":\"t\"}",
            REPLICATOR + "createOneShotPushReplicationWithUrl {\"url\":\"http://gateway/db\",\"cookieName\":\"c\",\"token\":\"t\"}",
            REPLICATOR + "createOneShotPullReplicationWithUrl"));
  }
}
