/*
 * Tracks whether a toggle is active and keeps a shared count of active toggles on its owner.
 * setActive changes the count by one only when the state flips, and tells the owner when the count
 * rises from zero or falls to zero. An active toggle is then queued on the owner.
 */
package unnamed;

public abstract class RefCountedToggle {

	public final ToggleSource source;
	public final RefCountOwner owner;
	public int count;
	public boolean active;

	public abstract boolean isReady();

	public void onChanged() {}

	public boolean dispatch(LifecycleOwner lifecycleOwner) {
		return false;
	}

	public RefCountedToggle(RefCountOwner owner, ToggleSource source) {
		this.owner = owner;
		this.count = -1;
		this.source = source;
	}

	public final void setActive(boolean active) {
		if (active != this.active) {
			this.active = active;
			int delta = active ? 1 : -1;
			RefCountOwner owner = this.owner;
			int previous = owner.count;
			owner.count = delta + previous;
			if (!owner.dispatching) {
				// The dispatching flag stops nested setActive calls made from the callbacks from
				// starting their own loop; they only change the count, and this loop picks up the
				// change. If onFirstActive deactivates this toggle, the count returns to 0 and the
				// next pass calls onLastInactive. The toggle is then not queued, since active is
				// read again after the loop.
				owner.dispatching = true;

				try {
					// Keep notifying until the count stops changing during the callbacks
					while (true) {
						int current = owner.count;
						if (previous == current) {
							break;
						}
						boolean becameInactive = (previous > 0) && (current == 0);

						boolean becameActive = (previous == 0) && (current > 0);

						if (becameActive) {
							owner.onFirstActive();
						} else if (becameInactive) {
							owner.onLastInactive();
						}

						previous = current;
					}
				} finally {
					owner.dispatching = false;
				}
			}

			if (this.active) {
				owner.enqueue(this);
			}

		}
	}
}
