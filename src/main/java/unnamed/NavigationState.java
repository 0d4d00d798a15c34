/*
 * Plain mutable holder. Only index has a setter; the other fields are written directly, and reader
 * points back to the ReaderController.
 */
package unnamed;

/**
 * Timed navigation state of the reader: active when the first song of the shown setlist has a
 * duration; index holds that duration, target the page to reach (-1 for none).
 */
public final class NavigationState {
    public boolean active;
    public int index;
    public int target;
    public ReaderController reader;

    public void setIndex(int index) {
        this.index = index;
    }
}
