// Stands in for the Dropbox SDK UploadSessionLookupError tag within a finish error (not served).
package unnamed;

public enum OffsetError {
    /**
     * The Dropbox SDK's lookup error has more tags, such as NOT_FOUND and CLOSED.
     */
    INCORRECT_OFFSET
}
