// Stands in for the Dropbox SDK UploadSessionLookupError tag (not served).
package unnamed;

public enum ErrorCode {
    INCORRECT_OFFSET
}
