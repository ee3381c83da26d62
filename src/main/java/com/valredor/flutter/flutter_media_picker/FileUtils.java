package com.valredor.flutter.flutter_media_picker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri a picker returns into a readable file path: a file Uri's own path, or a copy of a
 * content Uri's bytes in the temp directory of the cache.
 */
class FileUtils {
    private static final String TEMP_DIRECTORY = "temp_files";

    /** Returns null when the content cannot be read or copied. */
    String getPathFromUri(final Context context, final Uri uri) {
        // File Uris are not copied; the caller gets their own path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        final File directory = new File(context.getCacheDir(), TEMP_DIRECTORY);
        // mkdirs returns false when the directory already exists, and that result is ignored. A
        // real failure shows up as an IOException when the copy opens the file.
        directory.mkdirs();
        // The time prefix keeps picks of the same name apart, unless two happen in one
        // millisecond. A Uri with no last segment gives a name ending in "_null".
        final File file = new File(directory, System.currentTimeMillis() + "_" + uri.getLastPathSegment());

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            copy(inputStream, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A partly copied file is deleted so no truncated copy is left behind.
            file.delete();
            return null;
        }
    }

    private static void copy(InputStream inputStream, File file) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
    }
}
