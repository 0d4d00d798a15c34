// Stands in for the Dropbox SDK SearchV2Result (not served): one page of search matches.
package unnamed;

import java.util.List;

public final class DropboxSearchResult {
    public final List<DropboxSearchMatch> matches;
    public final boolean hasMore;
    public final String cursor;

    public DropboxSearchResult(List<DropboxSearchMatch> matches, boolean hasMore, String cursor) {
        this.matches = matches;
        this.hasMore = hasMore;
        this.cursor = cursor;
    }
}
