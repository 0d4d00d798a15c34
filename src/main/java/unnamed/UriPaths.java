/*
 * Static helpers only. resolvePath picks a branch by scheme and document authority, and most
 * branches end in queryDataColumn; isAccessible tells whether a found path can be opened as a
 * plain file.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked or shared file's URI into a file-system path where one exists.
 */
public final class UriPaths {
    /**
     * Whether the file at path can be read directly.
     */
    public static boolean isAccessible(String path) {
        // False for null, and for paths that do not exist or cannot be read.
        return path != null && new File(path).canRead();
    }

    /**
     * The file-system path behind uri: a file URI's own path, a primary-storage document's path,
     * a downloads or media document's data column, or a content URI's data column; null when the
     * provider keeps no path.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External-storage ids look like "primary:Music/air.pdf", which gives the storage
                // root plus "/Music/air.pdf"; any other volume gives null.
                String[] parts = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(parts[0]) && parts.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the path, e.g. "raw:/sdcard/Download/a.pdf" gives
                // "/sdcard/Download/a.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads URI; a non-numeric one ends
                    // in null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] parts = docId.split(":", 2);
                Uri contentUri;
                // Media ids look like "image:42": the prefix picks the table and 42 goes into the
                // _id selection; an id without a colon is used whole.
                if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{parts.length > 1 ? parts[1] : parts[0]});
            }
            return null;
        }
        // Any other content URI is asked for its data column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the first row's "_data" column is read; a missing column, a null cursor or a
        // provider error all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
