package unnamed;

/**
 * Trace whose recording methods all do nothing, for use when tracing is off.
 */
public final class NoOpTrace extends BaseTrace {
    /**
     * Shared instance; its tag is never read by these methods.
     */
    public static final NoOpTrace NO_OP = new NoOpTrace("unusedTag");

    public NoOpTrace(String tag) {
        super(tag);
    }

    @Override
    public final void start2() {
        // It does nothing.
    }

    @Override
    public final void recordFrame(long nanoTime) {
        // It does nothing.
    }

    @Override
    public final void close() {
        // It does nothing.
    }

    @Override
    public final void recordSince(long nanoTime) {
        // It does nothing.
    }
}
