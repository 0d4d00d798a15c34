/*
 * A pair of callbacks for the library panel: onOpened when it shows and onClosed when it hides.
 */
package unnamed;

/**
 * Told when the library panel is opened and closed.
 */
public interface SearchListener {
    void onOpened();

    void onClosed();
}
