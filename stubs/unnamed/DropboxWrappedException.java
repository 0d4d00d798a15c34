// Stands in for the Dropbox SDK DbxWrappedException (not served): a route error with its request id.
package unnamed;

public class DropboxWrappedException extends DropboxException {
    public final String requestId;
    public final Object errorValue;

    public DropboxWrappedException(String requestId, Object errorValue) {
        super(String.valueOf(errorValue));
        this.requestId = requestId;
        this.errorValue = errorValue;
    }
}
