/*
 * Returns the coroutine scope tied to a Lifecycle, creating it on first use and caching it in the
 * lifecycle's atomic reference so every caller gets the same one. A new scope joins a supervisor
 * job with the immediate main dispatcher and is published by compare-and-set. Only the thread
 * whose compare-and-set succeeds launches the scope's startup block.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LifecycleScopes {
    public static final LifecycleOwnerRef getOrCreateLifecycleScope(LifecycleOwner owner) {
        Lifecycle lifecycle = owner.getLifecycle();
        ContextHolder holder = lifecycle.internalScopeRef;
        while (true) {
            Object coroutineScope = ((AtomicReference) holder.reference).get();
            LifecycleOwnerRef lifecycleOwnerRef = (LifecycleOwnerRef) coroutineScope;
            if (lifecycleOwnerRef != null) {
                return lifecycleOwnerRef;
            }
            CoroutineContext rhs = new SupervisorJobImpl();
            DefaultScheduler defaultScheduler = DispatcherHolder.defaultDispatcher;
            CoroutineContext rhs2 = MainDispatcherLoader.dispatcher.immediate;
            // Combining with an empty context leaves the job unchanged
            if (rhs2 != EmptyContext.INSTANCE) {
                rhs = (CoroutineContext) rhs2.fold(rhs, new ContextFoldOperation(1));
            }
            LifecycleOwnerRef lifecycleOwnerRef2 = new LifecycleOwnerRef(lifecycle, rhs);
            AtomicReference ref = (AtomicReference) holder.reference;
            while (true) {
                // If another thread stored a scope first, compareAndSet fails. Once the reference
                // reads non-null the loop breaks, the outer loop returns that stored scope, and
                // this new one is never launched.
                if (ref.compareAndSet(null, lifecycleOwnerRef2)) {
                    DefaultScheduler defaultScheduler2 = DispatcherHolder.defaultDispatcher;
                    CoroutineContext rhs3 = MainDispatcherLoader.dispatcher.immediate;
                    CoroutineBuilders.launch(lifecycleOwnerRef2, rhs3, new CoroutineBlock(lifecycleOwnerRef2, null, 2), 2);
                    return lifecycleOwnerRef2;
                }
                if (ref.get() != null) {
                    break;
                }
            }
        }
    }
}
