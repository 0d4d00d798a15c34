/*
 * A Throwable carrying an int code. fillInStackTrace returns the exception itself for every code
 * without calling super, so no stack trace is recorded and creating one stays cheap.
 */
package unnamed;

public final class StacklessCodedException extends Throwable {
    public final int code;

    public StacklessCodedException(final String message, final int code) {
        super(message);
        this.code = code;
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        switch( this.code ) {
            case 0:
                return this;
            default:
                return this;
        }
    }
}
