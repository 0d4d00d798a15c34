/*
 * Two constants, to the left of the view or above it, carrying no data of their own.
 */
package unnamed;

/**
 * Where a floating command bar is placed against the view it belongs to.
 */
public enum PopupAlignment {
    LEFT,
    ABOVE
}
