/*
 * Turns a plain Future into a ListenableFuture by forwarding Future calls to it and collecting
 * listeners in an ExecutionList. The first addListener call starts delivery. If the future is
 * already done, the listeners run at once; otherwise a DelayedRunnable with code 6 is handed to
 * the supplied executor. Later listeners only join the ExecutionList, which runs them directly
 * once it has been executed.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ExecutionList;
import com.google.common.util.concurrent.ForwardingFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ListenableFutureAdapter extends ForwardingFuture implements ListenableFuture {

    public final ExecutionList listeners;
    public final Executor executor;
    public final AtomicBoolean started;
    public final Future future;

    /**
     * Cached pool of daemon threads with numbered names, so idle workers do not keep the process
     * alive.
     */
    public static final ExecutorService sharedExecutor =
            Executors.newCachedThreadPool(
                    new ThreadFactoryBuilder()
                            .setDaemon(true)
                            .setNameFormat("ListenableFutureAdapter-thread-%d")
                            .build());

    public ListenableFutureAdapter(Future future, Executor executor) {
        listeners = new ExecutionList();
        started = new AtomicBoolean(false);
        this.future = Preconditions.checkNotNull(future);
        this.executor = Preconditions.checkNotNull(executor);
    }

    @Override
    public final Future delegate() {
        return future;
    }

    @Override
    public final void addListener(Runnable listener, Executor exec) {
        listeners.add(listener, exec);
        // compareAndSet lets exactly one caller start delivery, even when listeners are added from
        // several threads at once.
        if (started.compareAndSet(false, true))
            if (future.isDone()) {
                listeners.execute();
            } else {
                DelayedRunnable task = new DelayedRunnable(this, 6);
                executor.execute(task);
            }
    }
}
