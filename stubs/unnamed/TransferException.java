// Stands in for the Dropbox SDK UploadErrorException (not served).
package unnamed;

public class TransferException extends DropboxException {
    public TransferException(String message) {
        super(message);
    }
}
