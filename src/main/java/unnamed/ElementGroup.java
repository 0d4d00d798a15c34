/*
 * Plain holder for a label and two untyped lists, all null until a caller assigns them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class ElementGroup {
    public ArrayList children;
    public ArrayList items;
    public String label;

    public ElementGroup() {
        new HashMap();
    }
}
