/*
 * A single callback that gets the covered offset and the shown state together.
 */
package unnamed;

/**
 * Told how far an overlay (the soft keyboard or a sliding panel) covers the view, and whether it
 * is shown.
 */
public interface AnnotationListener {
    void updateOverlayOffset(float offset, boolean shown);
}
