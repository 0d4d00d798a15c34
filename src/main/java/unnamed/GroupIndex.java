/*
 * A plain mutable pair whose fields both start at 0 until a search fills them.
 */
package unnamed;

/** Where a layer group row was found: the page it belongs to and that page's row. */
public class GroupIndex {
    public int pageIndex;
    public int rowIndex;
}
