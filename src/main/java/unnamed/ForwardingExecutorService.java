/*
 * Every submission path, including execute, each submit form, invokeAll and invokeAny, passes each
 * task through a wrap hook before the delegate sees it. Shutdown, status and awaitTermination
 * calls forward unchanged. All forwarding methods are final, so subclasses choose only the
 * wrapping. close is the one overridable behavior, and it drives shutdown through those same final
 * forwards.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Extension of {@code ExecutorService} that delegates its methods to another executor. The method
 * {@code wrapRunnable()} determines how runnables submitted to the executor are wrapped. The
 * method {@code wrapCallable()} does the same for callables.
 */
public abstract class ForwardingExecutorService implements ExecutorService, AutoCloseable {

    public final ExecutorService delegate;

    public ForwardingExecutorService(ExecutorService delegate) {
        // Rejects a null delegate with NullPointerException at construction rather than on the
        // first call.
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    public abstract Runnable wrapRunnable(Runnable command);

    public abstract Callable wrapCallable(Callable task);

    @Override
    public final void execute(Runnable command) {
        delegate.execute(wrapRunnable(command));
    }

    @Override
    public final Future submit(Callable task) {
        // Only this path null-checks its task before wrapping, so a null callable throws
        // NullPointerException here and never reaches wrapCallable.
        return delegate.submit(wrapCallable(Preconditions.checkNotNull(task)));
    }

    @Override
    public final Future submit(Runnable command) {
        return delegate.submit(wrapRunnable(command));
    }

    @Override
    public final Future submit(Runnable command, Object result) {
        return delegate.submit(wrapRunnable(command), result);
    }

    public final ImmutableList wrapCallables(Collection tasks) {
        // Keeps the collection's iteration order, so invokeAll's futures line up with the given
        // tasks. An element that is not a Callable throws ClassCastException, and a null from
        // wrapCallable throws NullPointerException because Guava immutable lists reject nulls.
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Callable task : (Collection<Callable>) tasks) {
            builder.add(wrapCallable(task));
        }
        return builder.build();
    }

    @Override
    public final List invokeAll(Collection tasks) throws InterruptedException {
        return delegate.invokeAll(wrapCallables(tasks));
    }

    @Override
    public final List invokeAll(Collection tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.invokeAll(wrapCallables(tasks), timeout, unit);
    }

    @Override
    public final Object invokeAny(Collection tasks)
            throws InterruptedException, ExecutionException {
        return delegate.invokeAny(wrapCallables(tasks));
    }

    @Override
    public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(wrapCallables(tasks), timeout, unit);
    }

    @Override
    public final void shutdown() {
        delegate.shutdown();
    }

    @Override
    public final List shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public void close() {
        // The common pool cannot be shut down, so closing a wrapper around it does nothing.
        if (delegate == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = isTerminated();
        if (!terminated) {
            shutdown();
            boolean interrupted = false;
            // Waits in one-day steps until the delegate terminates. The first interrupt calls
            // shutdownNow to stop running tasks and later ones are absorbed. The interrupt flag is
            // set again before returning, so callers still see it.
            do {
                try {
                    terminated = awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        shutdownNow();
                        interrupted = true;
                    }
                }
            } while (!terminated);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
