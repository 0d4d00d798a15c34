// Stands in for the Dropbox SDK SearchErrorException (not served).
package unnamed;

public class DropboxSearchException extends DropboxException {
    public final String requestId;
    public final DropboxSearchError error;

    public DropboxSearchException(String route, String requestId, DropboxSearchError error) {
        super("Exception in " + route);
        this.requestId = requestId;
        this.error = error;
    }
}
