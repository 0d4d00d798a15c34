// Stands in for the Dropbox SDK NetworkIOException (not served): a request that could not reach the server.
package unnamed;

public class NetworkException extends DropboxException {
    public NetworkException(String message) {
        super(message);
    }
}
