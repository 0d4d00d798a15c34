/*
 * A single slot that starts null, so nothing is highlighted until it is set.
 */
package unnamed;

/**
 * What the reader's render state highlights on the page; target is the highlighted item, null
 * when nothing is highlighted.
 */
public final class HighlightState {
    public Object target;
}
