/*
 * Schedules tasks on a wrapped ScheduledExecutorService while renaming the thread that runs them.
 * It uses Guava's thread-renaming callables, so each task runs under the name the supplier gives
 * and the previous name is restored afterwards. The schedule methods wrap each task and pass it
 * straight to the delegate. wrapRunnable and wrapCallable apply the same wrapping through
 * overrides of the base class. close shuts the service down and blocks until it terminates.
 */
package unnamed;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Callables;

import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreadRenamingScheduledExecutorService extends DelegatingScheduledExecutor implements ScheduledExecutorService {
  public final Supplier threadNameSupplier;
  /**
   * The delegate is kept here as well as in the base class, so the schedule methods can reach it
   * directly.
   */
  public final ScheduledExecutorService delegate;

  public ThreadRenamingScheduledExecutorService(
      ScheduledExecutorService delegate, Supplier threadNameSupplier) {
    super(delegate);
    this.threadNameSupplier = threadNameSupplier;
    this.delegate = delegate;
  }

  @Override
  public Runnable wrapRunnable(Runnable command) {
    // The supplier is queried each time the wrapped task runs, not when it is wrapped.
    return Callables.threadRenaming(command, threadNameSupplier);
  }

  @Override
  public Callable wrapCallable(Callable task) {
    return Callables.threadRenaming(task, threadNameSupplier);
  }

  @Override
  public void close() {
    if ((Object) this == ForkJoinPool.commonPool()) {
      return;
    }
    // Wait until terminated; on the first interrupt force a shutdown, then restore the interrupt flag.
    boolean terminated = isTerminated();
    if (!terminated) {
      shutdown();
      boolean interrupted = false;
      while (!terminated) {
        try {
          // The one-day timeout only limits each single wait; the loop repeats until termination
          // is reported.
          terminated = awaitTermination(1L, TimeUnit.DAYS);
        } catch (InterruptedException e) {
          if (!interrupted) {
            shutdownNow();
            interrupted = true;
          }
        }
      }
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return delegate.schedule(Callables.threadRenaming(command, threadNameSupplier), delay, unit);
  }

  @Override
  public <V extends Object> ScheduledFuture<V> schedule(
      Callable<V> callable, long delay, TimeUnit unit) {
    return delegate.schedule(Callables.threadRenaming(callable, threadNameSupplier), delay, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    return delegate.scheduleAtFixedRate(Callables.threadRenaming(command, threadNameSupplier), initialDelay, period, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {
    return delegate.scheduleWithFixedDelay(Callables.threadRenaming(command, threadNameSupplier), initialDelay, delay, unit);
  }
}
