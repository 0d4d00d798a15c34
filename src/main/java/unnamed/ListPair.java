/*
 * Mutable holder for two raw ArrayLists; both are null until assigned.
 */
package unnamed;

import java.util.ArrayList;

public final class ListPair {
    public ArrayList firstList;
    public ArrayList secondList;
}
