// Stands in for the Dropbox SDK UploadSessionAppendErrorException (not served).
package unnamed;

public class OperationException extends DropboxException {
    public final ErrorDetail error;

    public OperationException(String message, ErrorDetail error) {
        super(message);
        this.error = error;
    }
}
