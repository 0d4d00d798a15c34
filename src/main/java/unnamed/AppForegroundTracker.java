package unnamed;

import android.os.Handler;

public final class AppForegroundTracker implements LifecycleOwner {
    public static final AppForegroundTracker instance = new AppForegroundTracker();

	public int resumedCount;
	public int startedCount;
    public boolean stopDispatchPending = true;
	public boolean resumeDispatchPending = true;
	public final LifecycleRegistry registry = new LifecycleRegistry(this);
	public final DispatchRunnable delayedStop = new DispatchRunnable(this, 0);
	public final SwitchRunnable delayedPause = new SwitchRunnable(this, 6);
    public Handler handler;

	/**
	 * Only the start that brings the count from 0 to 1 acts. The first such start sends ON_START
	 * once; later ones cancel a pending delayedPause.
	 */
	public final void activityStarted() {
		++this.startedCount;
		if (this.startedCount == 1) {
			if (this.stopDispatchPending) {
				registry.handleLifecycleEvent(LifecycleEvent.ON_START);
				this.stopDispatchPending = false;
			} else {
				// handler must be set before this branch can run.
				handler.removeCallbacks(delayedPause);
			}
		}
	}

    @Override
    public final Lifecycle getLifecycle() {
        return registry;
    }
}
