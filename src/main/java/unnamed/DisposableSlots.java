/*
 * Fixed-size array of Disposable slots, updated without locks. Disposal writes the DISPOSED marker
 * into every slot, and slot 0 doubles as the flag that isDisposed and dispose check, so at least
 * one slot is required.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class DisposableSlots extends AtomicReferenceArray implements Disposable {
    /**
     * Compare-and-set loop that retries until the slot is swapped, so a concurrent writer cannot
     * be lost. If the slot already holds DISPOSED, the new disposable is disposed at once and
     * false is returned. Otherwise the replaced disposable, if any, is disposed and true is
     * returned.
     */
    public final boolean replaceAt(int index, Disposable disposable) {
        Disposable previous;
        DisposableHelper disposableHelper = DisposableHelper.DISPOSED;
        do {
            previous = (Disposable) get(index);
            if (previous == disposableHelper) {
                disposable.dispose();
                return false;
            }
        } while (!compareAndSet(index, previous, disposable));
        if (previous != null) {
            previous.dispose();
            return true;
        }
        return true;
    }

    @Override
    public final void dispose() {
        Disposable previous;
        DisposableHelper disposableHelper = DisposableHelper.DISPOSED;
        if (get(0) == disposableHelper) {
            return;
        }
        int length = length();
        for (int i = 0; i < length; i++) {
            Disposable current = (Disposable) get(i);
            // getAndSet ensures each slot's previous occupant is disposed exactly once, even if
            // replaceAt or another dispose call races on the same slot.
            if (current != disposableHelper && (previous = (Disposable) getAndSet(i, disposableHelper)) != disposableHelper && previous != null) {
                previous.dispose();
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get(0) == DisposableHelper.DISPOSED;
    }

    public DisposableSlots(int slotCount) {
        super(slotCount);
    }
}
