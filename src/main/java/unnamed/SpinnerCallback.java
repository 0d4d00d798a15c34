/*
 * Runnable that performs one deferred step on its target, chosen by kind. Only kind 1 does
 * anything; any other kind returns at once.
 */
package unnamed;

/**
 * Deferred steps of the filter screens; kind picks the step. Kind 1 clears the filters of a
 * FilterPanel, for when a song is loaded from the library with scrolling on load.
 */
public final class SpinnerCallback implements Runnable {
    public final Object target;
    public final int kind;

    public SpinnerCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                ((FilterPanel) this.target).clearFilters();
                return;
            default:
                return;
        }
    }
}
