/*
 * Carries the starting visibility and attach flag as fixed values, while textView is filled in
 * after construction.
 */
package unnamed;

/**
 * Holds the reader's info text view; the toolbar attaches the view to its root layout only while
 * the info setting is on. It is made with the view's starting visibility (GONE, 8) and not attached.
 */
public final class InfoTextHolder {
    public final int visibility;
    public final boolean attached;
    /**
     * Null until the view is assigned.
     */
    public InfoTextView textView;

    public InfoTextHolder(int visibility, boolean attached) {
        this.visibility = visibility;
        this.attached = attached;
    }
}
