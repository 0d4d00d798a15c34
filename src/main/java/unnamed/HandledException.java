/*
 * Wraps a throwable with a handled flag stored as a volatile int, 1 for true. The static
 * initializer records that field's offset through UnsafeAccess.unsafe; any failure is rethrown
 * unchecked and fails class initialization.
 */
package unnamed;

public class HandledException {
	public final Throwable cause;
	public static final long handledOffset;
	private volatile int _handled$volatile;
	public HandledException(Throwable cause, boolean handled) {
		this.cause = cause;
		this._handled$volatile = handled ? 1 : 0;
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName() + '[' + cause + ']';
	}
	static {
		try {
			handledOffset = UnsafeAccess.unsafe.objectFieldOffset(HandledException.class.getDeclaredField("_handled$volatile"));
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
