/*
 * Turns a provider document into a path to show. It tries the document id first, then the tree id,
 * then the document's name, and finally the raw uri string.
 */
package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document reached through a document provider, with the path it is shown under: the part of
 * its document id after the volume ("primary:Music/a.pdf" shows as "Music/a.pdf").
 */
public final class DocumentSource {
    public final DriveConfig document;

    public DocumentSource(DriveConfig document) {
        this.document = document;
    }

    public String getDisplayPath() {
        Uri uri = document.getUri();
        String id;
        // getDocumentId throws for a uri that names no document, so the tree id is tried next; if
        // both fail, the name or the uri is shown.
        try {
            id = DocumentsContract.getDocumentId(uri);
        } catch (Exception e) {
            try {
                id = DocumentsContract.getTreeDocumentId(uri);
            } catch (Exception ignored) {
                id = null;
            }
        }
        if (id == null) {
            String name = document.getName();
            return name != null ? name : uri.toString();
        }
        int colon = id.indexOf(':');
        // Only the first colon splits the id, so primary:a:b.pdf shows as a:b.pdf; an id without a
        // colon is shown whole.
        return colon >= 0 ? id.substring(colon + 1) : id;
    }
}
