/*
 * Lets import code poll for cancellation and request it.
 */
package unnamed;

/**
 * What an ImportHelper reports to while it imports: whether the user cancelled the import, and a
 * way to cancel it from a dialog.
 */
public interface ImportCallback {
    boolean isCancelled();

    void cancel();
}
