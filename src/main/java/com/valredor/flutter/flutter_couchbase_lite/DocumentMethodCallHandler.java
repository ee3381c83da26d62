/*
 * Routes calls arriving on the document channel to the shared CouchLiteManager and answers each
 * with that call's return value. The manager is reached through the plugin's singleton, so the
 * plugin must have attached before any call arrives. The "dumpDb" branch instead copies the
 * database folder on disk into a diagnosis folder, using the two static copy helpers. Those
 * helpers recurse: copyFileOrDirectory walks directories and hands each plain file to copyFile.
 */
package com.valredor.flutter.flutter_couchbase_lite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;

class DocumentMethodCallHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Every method needs a Map argument, even those that read no key, so a call with no
        // arguments is rejected here before any dispatch.
        if(!(call.arguments instanceof Map)) {
            result.error("errorArguments", "Arguments are missing.", null);
            return;
        }

        // The cast to Object selects String.valueOf(Object), so a missing "docId" becomes the text
        // "null" rather than throwing; methods that ignore the id still compute it.
        final String docId = String.valueOf((Object) call.argument("docId"));

        // Method names are matched case-insensitively, so "GETDOCUMENTWITHID" reaches the same
        // branch.
        if("getDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getDocumentWithId(docId));
        }
        else if("getExistingDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getExistingDocumentWithId(docId));
        }
        else if("saveDocumentWithId".equalsIgnoreCase(call.method)){
            final Map<String, Object> mapProperties = call.argument("properties");

            // An empty map is rejected the same way as a missing one, so a save always carries at
            // least one property.
            if(mapProperties == null || mapProperties.size() < 1) {
                result.error("errorArguments", "Properties are missing.", null);
                return;
            }

            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.saveDocumentWithId(docId,mapProperties));
        }
        else if("deleteDocumentWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.deleteDocumentWithId(docId));
        }
        else if("isDocumentPendingWithId".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.isDocumentPendingWithId(docId));
        }
        else if("getTotalDataSize".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getTotalDataSize());
        }
        else if("getDocumentCount".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getDocumentCount());
        }
        else if("getMatchingDocIds".equalsIgnoreCase(call.method)){
            List<String> prefix = call.argument("prefix");
            // Boolean.TRUE.equals turns a missing or non-Boolean "isAll" into false instead of
            // throwing.
            boolean isAll = Boolean.TRUE.equals(call.argument("isAll"));
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getMatchingDocIds(prefix,isAll));
        }
        else if("purgeRevisions".equalsIgnoreCase(call.method)){
            // This branch reads its id from the "id" key, not from "docId".
            String id = call.argument("id");
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.purgeRevisions(id));
        }
        else if("getConflictedDocumentsCount".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.getConflictedDocumentsCount());
        }
        else if("compactDb".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.compactDb());
        }
        else if("resolveConflict".equalsIgnoreCase(call.method)){
            result.success(FlutterCouchbaseLitePlugin.getFlutterCouchbaseLitePlugin().couchLiteManager.resolveConflict(docId));
        }
        else if("dumpDb".equalsIgnoreCase(call.method)){
            final String filesDirPath = FlutterCouchbaseLitePlugin.applicationContext.getFilesDir().getPath();
            // Both paths are built from the parent of the files directory; for "/x/app/files" the
            // source is "/x/app/files/core_db.cblite2" and the target is
            // "/x/app/app_flutter/diagnosis/cb_dump/".
            final String defaultDBFolder = filesDirPath.substring(0,filesDirPath.lastIndexOf("/")) + "/files/core_db.cblite2";
            final String cbDiagnosisDumpFolderPath = filesDirPath.substring(0,filesDirPath.lastIndexOf("/")) + "/app_flutter/diagnosis/cb_dump/";
            File cbDiagnosisDumpFolder = new File(cbDiagnosisDumpFolderPath);

            if (!cbDiagnosisDumpFolder.exists()) {
                // mkdir creates only the last level; copyFile still creates missing parents for
                // each file it writes.
                cbDiagnosisDumpFolder.mkdir();
            }

            // A failed copy, such as a missing database folder, is answered with false.
            result.success(copyFileOrDirectory(defaultDBFolder, cbDiagnosisDumpFolderPath));
        }
        else{
            result.notImplemented();
        }


    }

    /**
     * Recursively copies srcDir into dstDir under its own name: copying "/a/db" into "/b" yields
     * "/b/db/...". Any exception stops the copy at its level and is printed, and gives false.
     */
    public static boolean copyFileOrDirectory(String srcDir, String dstDir) {

        // Starts true so an empty directory counts as copied; each child's outcome is ANDed in, so
        // one failed child gives false while the remaining children are still copied.
        boolean copied = true;
        try {
            File src = new File(srcDir);
            // The destination keeps the source's own name under dstDir, which is what nests the
            // copied tree.
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String childSrcPath = (new File(src, files[i]).getPath());
                    // Children go under dst, so the next level of the recursion appends their
                    // names beneath the copied directory.
                    String childDstDir = dst.getPath();
                    copied &= copyFileOrDirectory(childSrcPath, childDstDir);

                }
            } else {
                copyFile(src, dst);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return copied;
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {

        // destFile is always built with a parent here, so getParentFile is not null; mkdirs
        // creates the whole missing chain.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates an existing file, so a repeated dump overwrites earlier
            // copies instead of appending to them.
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
