/*
 * Checked exception created from either a cause or a message.
 */
package unnamed;

public final class ProcessingException3 extends Exception {
    public ProcessingException3(Throwable throwable) {
        super(throwable);
    }

    public ProcessingException3(String message) {
        super(message);
    }
}
