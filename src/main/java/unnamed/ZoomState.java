/*
 * Holds a single and a two-page zoom percentage and their scroll offsets for one reader position.
 */
package unnamed;

/**
 * Zoom of one reader position when the zoom is shared rather than kept per page: zoom and
 * dualZoom are percentages for single and two-page display, with the scroll offsets of each.
 */
public class ZoomState {
    /**
     * 100 means unscaled.
     */
    public float zoom = 100F;
    public float dualZoom = 100F;
    public float offsetX;
    public float offsetY;
    public float dualOffsetX;
    public float dualOffsetY;
}
