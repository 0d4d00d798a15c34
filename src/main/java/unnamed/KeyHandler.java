/*
 * Gives every key handler a shared pair of layout and reader. The constructor fills both from one
 * PageLayoutManager. Subclasses override onKeyAction and resetState and fall back to these
 * defaults for actions they leave unhandled.
 */
package unnamed;

/**
 * Base of the reader's key handlers. It holds the page layout the keys act on and, when that layout
 * is the reader itself, the reader (null otherwise, so reader-only actions fall back to plain page
 * scrolling). Subclasses handle the actions they know and pass the rest here.
 */
public abstract class KeyHandler {
    public final Object layout;
    public final Object reader;

    public KeyHandler(PageLayoutManager layout) {
        this.layout = layout;
        // When layout is a ReaderController, both fields hold the same object, so subclasses can
        // test reader for null instead of repeating the type check.
        this.reader = layout instanceof ReaderController ? layout : null;
    }

    /**
     * Returns true when the action was handled. No action is handled at this level.
     */
    public boolean onKeyAction(int action) {
        return false;
    }

    /**
     * Clears the navigation state kept between key presses; this level keeps none.
     */
    public void resetState() {
    }
}
