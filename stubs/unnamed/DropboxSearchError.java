// Stands in for the Dropbox SDK SearchError (not served).
package unnamed;

public final class DropboxSearchError {
}
