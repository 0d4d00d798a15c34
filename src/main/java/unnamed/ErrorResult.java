/*
 * Wraps a Throwable in an event whose parent is given Integer.MAX_VALUE.
 */
package unnamed;

public final class ErrorResult extends PrioritizedEvent {
    public final Throwable cause;

    public ErrorResult(Throwable cause) {
        super(Integer.MAX_VALUE);
        this.cause = cause;
    }
}
