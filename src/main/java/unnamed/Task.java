/*
 * Unit of work whose subclasses supply run; onComplete is an optional hook that does nothing
 * unless overridden.
 */
package unnamed;

public abstract class Task {
	public abstract void run();

	public void onComplete() {
	}
}
