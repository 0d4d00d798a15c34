/*
 * Plain holder built in one call: the title and page index are fixed, and the children list is
 * kept exactly as the caller passed it, not copied.
 */
package unnamed;

import java.util.ArrayList;

/** A page in the annotation layers list, with the layer groups shown under it. */
public class ItemSection {
    public final String title;
    public final int pageIndex;
    public final ArrayList<ChildSection> children;

    public ItemSection(String title, int pageIndex, ArrayList<ChildSection> children) {
        this.title = title;
        this.pageIndex = pageIndex;
        this.children = children;
    }
}
