/*
 * Interface with no state or default methods; each implementation decides how it tracks the
 * dialogs passed to the two calls.
 */
package unnamed;

/**
 * What the dialogs see of the screen that shows them: they register while open and unregister
 * when dismissed. HostActivity, the base of the app's screens, is the one implementation.
 */
public interface DialogHost {
    void registerDialog(BaseDialog dialog);

    void unregisterDialog(BaseDialog dialog);
}
