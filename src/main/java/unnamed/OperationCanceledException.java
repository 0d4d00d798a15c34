/*
 * Unchecked exception for a canceled operation, with a fixed default message when none is given.
 */
package unnamed;

public final class OperationCanceledException extends RuntimeException {
    public OperationCanceledException(String message) {
        super(message.toString());
    }

    public OperationCanceledException() {
        super("The operation has been canceled.");
    }
}
