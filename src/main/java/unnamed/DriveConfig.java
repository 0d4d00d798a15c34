/*
 * Gives callers file-like operations over storage access framework URIs by wrapping an androidx
 * DocumentFile. The static factories turn a granted tree URI or single URI into a wrapper. Every
 * method that yields a child goes through of, so a null from the provider becomes a null result
 * rather than a wrapper around null. The URI is read once at construction and then kept in a
 * field.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

/**
 * A file or folder reached through the storage access framework (a document of a tree or a
 * single document URI the user granted), used where java.io.File cannot write, e.g. on an SD card.
 * Hands on to androidx DocumentFile.
 */
public class DriveConfig {
    public final DocumentFile document;
    public final Uri uri;

    /**
     * The document must be non-null: getUri is called at once, so null throws
     * NullPointerException.
     */
    public DriveConfig(DocumentFile document) {
        this.document = document;
        this.uri = document.getUri();
    }

    /** The folder of a granted tree URI, or null when there is none. */
    public static DriveConfig resolveDocumentFile(Context context, Uri treeUri) {
        if (context == null || treeUri == null)
            return null;
        // fromTreeUri can return null, for instance where tree documents are not supported, hence
        // the null check before wrapping.
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);
        return doc != null ? new DriveConfig(doc) : null;
    }

    /** A single granted document, or null when there is none. */
    public static DriveConfig getDocument(Context context, Uri uri) {
        if (context == null || uri == null)
            return null;
        DocumentFile doc = DocumentFile.fromSingleUri(context, uri);
        return doc != null ? new DriveConfig(doc) : null;
    }

    /**
     * Shared null-to-null adapter for findFile, createDirectory and createFile, which return null
     * when no child matches or creation fails.
     */
    private static DriveConfig of(DocumentFile doc) {
        return doc != null ? new DriveConfig(doc) : null;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return document.getName();
    }

    public boolean isDirectory() {
        return document.isDirectory();
    }

    public boolean exists() {
        return document.exists();
    }

    public boolean canWrite() {
        return document.canWrite();
    }

    public boolean delete() {
        return document.delete();
    }

    public boolean renameTo(String name) {
        return document.renameTo(name);
    }

    public DriveConfig findFile(String name) {
        return of(document.findFile(name));
    }

    public DriveConfig createDirectory(String name) {
        return of(document.createDirectory(name));
    }

    /**
     * Creates a file with exactly this display name: as a binary stream type, the provider adds no
     * extension of its own, so the file is found again under the same name.
     */
    public DriveConfig createFile(String name) {
        return of(document.createFile("application/octet-stream", name));
    }

    /**
     * Every child is wrapped in listing order; an empty folder yields an empty array rather than
     * null.
     */
    public DriveConfig[] listFiles() {
        DocumentFile[] files = document.listFiles();
        ArrayList<DriveConfig> list = new ArrayList<>(files.length);
        for (DocumentFile f : files)
            list.add(new DriveConfig(f));
        return list.toArray(new DriveConfig[0]);
    }
}
