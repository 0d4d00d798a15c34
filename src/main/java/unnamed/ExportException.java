/*
 * Unchecked exception that carries a message and the underlying cause of an export failure.
 */
package unnamed;

public final class ExportException extends RuntimeException {
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
