/*
 * Coroutine completion that unparks a waiting thread when the coroutine finishes. The sink is only
 * stored here, and the base class receives true.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class BlockingCompletion extends BaseCoroutine {
   public final Thread waitingThread;
   public final CountingTaskQueue sink;

   public BlockingCompletion(CoroutineContext context, Thread waitingThread, CountingTaskQueue sink) {
      super(context, true);
      this.waitingThread = waitingThread;
      this.sink = sink;
   }

   @Override
   public final void afterCompletion(Object state) {
      // Wake the waiting thread unless it is the one completing.
      if (!ByteUtil.isEqual(Thread.currentThread(), this.waitingThread)) {
         LockSupport.unpark(this.waitingThread);
      }

   }
}
