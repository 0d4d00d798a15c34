/*
 * Holds one layer group's title, its annotation entries and the AnnotationGroup behind them. Only
 * the title can be replaced later.
 */
package unnamed;

import java.util.ArrayList;

/** A layer group in the annotation layers list, with the annotations it holds. */
public class ChildSection {
    public String title;
    public final ArrayList<AnnotationEntry> items;
    public final AnnotationGroup group;

    public ChildSection(String title, ArrayList<AnnotationEntry> items, AnnotationGroup group) {
        this.title = title;
        this.items = items;
        this.group = group;
    }
}
