// Stands in for the Dropbox SDK SearchV2Arg (not served).
package unnamed;

public final class DropboxSearchArg {
    public final String query;
    public final DropboxSearchOptions options;

    public DropboxSearchArg(String query, DropboxSearchOptions options, Object matchFieldOptions, Boolean includeHighlights) {
        this.query = query;
        this.options = options;
    }
}
