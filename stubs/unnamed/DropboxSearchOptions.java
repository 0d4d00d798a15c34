// Stands in for the Dropbox SDK SearchOptions (not served): where and how a search looks.
package unnamed;

import java.util.List;

public final class DropboxSearchOptions {
    public final String path;
    public final long maxResults;
    public final DropboxSearchOrder orderBy;
    public final DropboxFileStatus fileStatus;
    public final boolean filenameOnly;
    public final List fileExtensions;

    public DropboxSearchOptions(String path, long maxResults, DropboxSearchOrder orderBy, DropboxFileStatus fileStatus,
            boolean filenameOnly, List fileExtensions, List fileCategories, String accountId) {
        this.path = path;
        this.maxResults = maxResults;
        this.orderBy = orderBy;
        this.fileStatus = fileStatus;
        // Drops fileCategories and accountId, which the SDK's SearchOptions keeps.
        this.filenameOnly = filenameOnly;
        this.fileExtensions = fileExtensions;
    }
}
