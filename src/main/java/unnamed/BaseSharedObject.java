/*
 * Abstract ViewBase subclass that passes null to its parent constructor and exposes a shared
 * EmptyLoader.
 */
package unnamed;

public abstract class BaseSharedObject extends ViewBase {
    protected BaseSharedObject() {
        super(null);
    }

    public static final EmptyLoader emptyInstance = new EmptyLoader();
}
