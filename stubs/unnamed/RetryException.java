// Stands in for the Dropbox SDK RetryException (not served): the server asked to try again after a delay.
package unnamed;

public class RetryException extends DropboxException {
    public final long backoffMillis;

    public RetryException(String message, long backoffMillis) {
        super(message);
        this.backoffMillis = backoffMillis;
    }
}
