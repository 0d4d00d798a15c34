/*
 * Closes a resource without hiding an earlier failure. With no prior error, a close failure
 * propagates as is. Otherwise the close failure is attached to that error as suppressed, and a
 * null resource is skipped.
 */
package unnamed;

import java.io.Closeable;

public abstract class Closeables {

  public static final void closeAndSuppress(Closeable closeable, Throwable error) {
    try {
      if (closeable != null) {
        if (error == null) {
          closeable.close();
        } else {
          try {
            closeable.close();
          } catch (Throwable suppressed) {
            // The original error stays the one the caller reports, and the close failure only
            // rides along with it.
            ThrowableUtils.addSuppressed(error, suppressed);
          }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
