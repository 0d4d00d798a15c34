/*
 * Mutable pair of a title and an untyped list of items, with no behaviour of its own.
 */
package unnamed;

import java.util.ArrayList;

public final class TextListHolder {
   public String title;
   public ArrayList items;
}
