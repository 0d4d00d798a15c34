/*
 * Unchecked exception with a fixed message reporting a queue overflow during onNext.
 */
package unnamed;

public final class QueueOverflowException extends RuntimeException {
    public QueueOverflowException() {
        super("Queue overflow due to illegal concurrent onNext calls or a bug in an operator");
    }
}
