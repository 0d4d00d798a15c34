/*
 * Immutable pairing of a PageSource with an enabled flag.
 */
package unnamed;

public final class PageHandle {
    public final PageSource page;
    public final boolean enabled;

    public PageHandle(PageSource pageSource, boolean enabled) {
        this.page = pageSource;
        this.enabled = enabled;
    }
}
