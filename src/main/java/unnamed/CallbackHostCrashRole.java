// Library role moved out of CallbackHost (kind 6: Crashlytics key/value buffer holder created by CrashReporter); no app file uses this role.
package unnamed;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Groups what a crash reporter needs: the reporter itself in delegate, an empty AtomicReference in
 * pending, and a byte buffer wrapped in an AtomicMarkableReference in target. The atomic wrappers
 * let the buffer and the pending value be swapped or flagged by compare-and-set. kind is always 6.
 */
final class CallbackHostCrashRole {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   public CallbackHostCrashRole(CrashReporter reporter, boolean large) {
      this.kind = 6;
      this.delegate = reporter;
      this.pending = new AtomicReference<>(null);
      // running keeps the size choice, so later readers can tell the buffer's size from it.
      this.running = large;
      // The buffer is 8192 bytes when large is set, otherwise 1024. The mark starts false.
      ByteChunkBuffer buffer = new ByteChunkBuffer(large ? 8192 : 1024);
      this.target = new AtomicMarkableReference<>(buffer, false);
   }
}
