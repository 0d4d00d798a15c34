/*
 * Calls one method on the held object when run: mode 0 calls startPostponedEnterTransition, and
 * any other mode calls callStartTransitionListener(false).
 */
package unnamed;

public final class TransitionRunnable implements Runnable {

    public final int mode;
    public final androidx.fragment.app.o fragment;

    public TransitionRunnable(androidx.fragment.app.o fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.startPostponedEnterTransition();
                break;
            default:
                this.fragment.callStartTransitionListener(false);
                break;
        }
    }
}
