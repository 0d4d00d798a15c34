/*
 * Implements CopyOnWriteHook's onStart and onStop as empty methods that subclasses inherit.
 */
package unnamed;

public abstract class NoOpListener2 implements CopyOnWriteHook {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
