/*
 * Value holder whose id starts at -1 and whose fraction comes from the constructor; both fields
 * stay public and writable.
 */
package unnamed;

/**
 * Where a page is split for half-page turns, as a fraction of its height, with its row id
 * (-1 before it is stored).
 */
public final class PagePosition {
    public long id = -1L;
    public float position;

    public PagePosition(float position) {
        this.position = position;
    }
}
