// Stands in for the Dropbox SDK's ListFolderResult (not served): one page of a folder listing.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FolderPage {
    public final List entries;
    public final String cursor;
    public final boolean hasMore;

    public FolderPage(List entries, String cursor, boolean hasMore) {
        // Null entries become an empty list; ListFolderResult rejects null.
        this.entries = entries != null ? entries : new ArrayList();
        this.cursor = cursor;
        this.hasMore = hasMore;
    }
}
