package unnamed;

/**
 * Wraps an error that happened during capture.
 */
public final class CaptureError {

    /**
     * Capture request id associated with the error.
     */
    public final int requestId;

    /**
     * The reason of the capture error.
     */
    public final CaptureException exception;

    /**
     * Constructs a CaptureError.
     *
     * @param requestId request id associated with the error.
     * @param exception the capture error that happened.
     */
    public CaptureError(int requestId,
                        CaptureException exception) {
        this.requestId = requestId;
        this.exception = exception;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CaptureError) {
            CaptureError that = (CaptureError) o;
            // Compares exception by identity, not by equals.
            return (this.requestId == that.requestId)
                    && (this.exception == that.exception);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // hashCode throws NullPointerException if exception is null, even though equals accepts a
        // null exception.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= requestId;
        h$ *= 1000003;
        h$ ^= exception.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "CaptureError{"
                + "requestId=" + requestId
                + ", imageCaptureException=" + exception
                + "}";
    }
}
