/*
 * Subclass of HandledException that adds a volatile int field and looks up that field's memory
 * offset once through Unsafe, so the field can be accessed by offset.
 */
package unnamed;

public final class ResumableState extends HandledException {
    public static final long RESUMED_OFFSET;
    private volatile int _resumed$volatile;

    public ResumableState(Throwable th, boolean z) {
        super(th, z);
    }

    static {
        try {
            // The field is found by its name, so renaming it breaks class initialization.
            RESUMED_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(ResumableState.class.getDeclaredField("_resumed$volatile"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows the original throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
