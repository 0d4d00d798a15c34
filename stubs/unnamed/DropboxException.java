// Stands in for the Dropbox SDK DbxException (not served): the failure of a Dropbox request.
package unnamed;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
