// Stands in for the Dropbox SDK UploadSessionFinishErrorException (not served).
package unnamed;

public class ApiException extends DropboxException {
    public final LookupError error;

    public ApiException(String message, LookupError error) {
        super(message);
        this.error = error;
    }
}
