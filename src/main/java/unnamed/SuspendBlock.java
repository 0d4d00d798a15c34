/*
 * A two-argument suspend lambda whose behavior is chosen by kind. create makes a fresh copy that
 * holds the captured value and the first argument, and invoke runs that copy's invokeSuspend at
 * once. Kind 0 compares an event's priority with the captured event. Kind 1 passes a bundle holder
 * to the captured predicate. Kind 2 adds an observer or cancels a job depending on lifecycle
 * state. Other kinds report whether any wanted key name is missing from a bundle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

public final class SuspendBlock extends CoroutineLambda implements Block {
    public Object argument;
    public final int kind;
    public final Object captured;

    public SuspendBlock(Object captured, CoroutineContinuation continuation, int kind) {
        // Arity 2 matches the two arguments of invoke.
        super(2, continuation);
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final CoroutineContinuation create(Object argument, CoroutineContinuation continuation) {
        // Each call returns a new block, so the stored argument is never shared between
        // invocations.
        switch (this.kind) {
            case 0: {
                SuspendBlock block = new SuspendBlock((PrioritizedEvent) this.captured, continuation, 0);
                block.argument = argument;
                return block;
            }
            case 1: {
                SuspendBlock block = new SuspendBlock((Predicate2) this.captured, continuation, 1);
                block.argument = argument;
                return block;
            }
            case 2: {
                SuspendBlock block = new SuspendBlock((LifecycleOwnerRef) this.captured, continuation, 2);
                block.argument = argument;
                return block;
            }
            default: {
                SuspendBlock block = new SuspendBlock((Set) this.captured, continuation, 3);
                block.argument = argument;
                return block;
            }
        }
    }

    @Override
    public final Object invoke(Object first, Object second) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0:
                return ((SuspendBlock) create((PrioritizedEvent) first, (CoroutineContinuation) second)).invokeSuspend(unit);
            // Kinds 1 and 2 ignore the body's result and return the unit value.
            case 1:
                ((SuspendBlock) create((BundleHolder) first, (CoroutineContinuation) second)).invokeSuspend(unit);
                return unit;
            case 2:
                ((SuspendBlock) create((ThemeProvider) first, (CoroutineContinuation) second)).invokeSuspend(unit);
                return unit;
            default:
                return ((SuspendBlock) create((BundleHolder) first, (CoroutineContinuation) second)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0: {
                // Rethrows a failed incoming result before any work is done.
                ResultUtils.throwOnFailure(result);
                PrioritizedEvent event = (PrioritizedEvent) this.argument;
                // Example: captured priority 5 and a ThresholdEvent with priority 3 give true. Any
                // event that is not a ThresholdEvent gives false.
                return event instanceof ThresholdEvent && event.priority <= ((PrioritizedEvent) this.captured).priority;
            }
            case 1: {
                ResultUtils.throwOnFailure(result);
                BundleHolder holder = (BundleHolder) this.argument;
                ((Predicate2) this.captured).invoke(holder);
                return unit;
            }
            case 2: {
                ResultUtils.throwOnFailure(result);
                ThemeProvider scope = (ThemeProvider) this.argument;
                LifecycleOwnerRef owner = (LifecycleOwnerRef) this.captured;
                LifecycleHandle lifecycle = owner.lifecycle;
                // At or above INITIALIZED the owner is added as an observer. Otherwise the job in
                // the scope's context, if there is one, is cancelled.
                if (((LifecycleStateHolder) lifecycle).state.compareTo(LifecycleStage.INITIALIZED) >= 0) {
                    lifecycle.addObserver(owner);
                } else {
                    CancellableJob job = (CancellableJob) scope.context().get(JobKeyHolder.KEY);
                    if (job != null) {
                        job.cancel(null);
                    }
                }
                return unit;
            }
            default: {
                ResultUtils.throwOnFailure(result);
                Iterable keys = ((BundleHolder) this.argument).asMap().keySet();
                // The initial capacity comes from the key collection's size, or 10 when that is
                // not available.
                ArrayList names = new ArrayList<>(CollectionSizes.sizeOrDefault(keys, 10));
                for (EntryKey key : (Iterable<EntryKey>) keys) {
                    names.add(key.name);
                }
                Set wanted = (Set) this.captured;
                // The empty-set marker is compared by identity and always gives true. Example:
                // wanted {"a", "b"} with names ["a"] gives true.
                if (wanted != EmptySetHolder.INSTANCE) {
                    // true when at least one wanted name is missing
                    for (Object name : wanted) {
                        if (!names.contains((String) name)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
    }
}
