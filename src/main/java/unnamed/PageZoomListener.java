/*
 * A single-method interface, so a lambda or a method reference can implement it.
 */
package unnamed;

/** Told by the page layout manager each time the current page changes. */
public interface PageZoomListener {
    void onPageChanged(int page);
}
