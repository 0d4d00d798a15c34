/*
 * Abstract checked exception that passes a message, and optionally a cause, straight to Exception.
 */
package unnamed;

public abstract class ImportException extends Exception {
    public ImportException( String detailMessage ) {
        super( detailMessage );
    }

    public ImportException( String detailMessage, Throwable throwable ) {
        super( detailMessage, throwable );
    }
}
