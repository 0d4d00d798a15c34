/*
 * Wraps a cause Throwable in a ChainedException subtype and adds nothing further.
 */
package unnamed;

public final class WrappedException extends ChainedException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
