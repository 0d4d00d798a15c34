/*
 * Mutable holder for three lists, each null until a caller assigns it.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemLists {
    public ItemLists() {
    }

    public ArrayList primary;
    public ArrayList secondary;
    public ArrayList tertiary;
}
