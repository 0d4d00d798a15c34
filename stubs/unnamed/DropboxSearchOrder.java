// Stands in for the Dropbox SDK SearchOrderBy (not served).
package unnamed;

public enum DropboxSearchOrder {
    RELEVANCE
}
