/*
 * Checked exception that carries a numeric error code and no message.
 */
package unnamed;

public final class ErrorCodeException extends Exception {
    public final int errorCode;

    public ErrorCodeException(int code) {
        super();
        this.errorCode = code;
    }
}
