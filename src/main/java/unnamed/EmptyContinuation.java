/*
 * Two shared continuation states: COMPLETED, whose getContext and resumeWith throw
 * IllegalStateException, and ACTIVE, which reports the empty coroutine context and ignores any
 * result given to resumeWith. The state is fixed at construction, and any value other than 0
 * behaves like ACTIVE.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    /**
     * 0 marks a completed continuation; 1 or any other value marks an active one. toString gives
     * the completion message only for 0.
     */
    public final int state;

    public static final EmptyContinuation COMPLETED = new EmptyContinuation(0);

    public static final EmptyContinuation ACTIVE = new EmptyContinuation(1);

    public EmptyContinuation(int kind) {
        this.state = kind;
    }

    @Override
    public final CoroutineContext getContext() {
        switch (this.state) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            case 1:
            default:
                return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object o) {
        switch (this.state) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            case 1:
            default:
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.state) {
            case 0:
                return "This continuation is already complete";
            case 1:
                return super.toString();
        }
        return super.toString();
    }

    private final void ignore(Object result) {
    }
}
