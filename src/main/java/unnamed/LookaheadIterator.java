/*
 * Iterator base that computes each element ahead of time with computeNext and keeps it until next
 * hands it out; the state field tracks whether a value is waiting. Subclasses signal the end by
 * setting state to DONE inside computeNext. While computeNext runs, the state is FAILED, so an
 * exception there leaves the iterator unusable and later hasNext calls fail the state check.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Iterator;

public abstract class LookaheadIterator implements Iterator {

    @Override
    public final boolean hasNext()
    {
        IteratorState current = this.state;
        IteratorState failed = IteratorState.FAILED;
        Preconditions.checkState(current != failed);
        // ordinal 0 means a value is waiting, ordinal 2 means iteration has finished
        int ordinal = this.state.ordinal();
        if (ordinal != 0)
        {
            if (ordinal != 2)
            {
                this.state = failed;
                next = computeNext();
                if (this.state != IteratorState.DONE)
                {
                    this.state = IteratorState.READY;
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object next()
    {
        if(hasNext())
        {
            // Resetting to NOT_READY makes the next hasNext compute a fresh element, and clearing
            // next stops the iterator from keeping the returned value reachable.
            state = IteratorState.NOT_READY;
            Object obj = next;
            next = null;
            return obj;
        } else
        {
            IterationErrors.noSuchElement();
            return null;
        }
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    public abstract Object computeNext();

    public IteratorState state;
    public Object next;

    public LookaheadIterator()
    {
        state = IteratorState.NOT_READY;
    }
}
