/*
 * Single mutable flag that starts false until a caller sets it.
 */
package unnamed;

/** The page scroll view's state for dual-offset moves: valid while moving by halves is allowed. */
public final class PageEdgeState {
    public boolean valid;
}
