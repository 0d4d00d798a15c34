/*
 * Each constructor sets type and exactly one payload field; the other three stay null, so code
 * reading a row must check type first. Annotation rows have no children and keep expanded false.
 * The other rows take their starting state from the caller.
 */
package unnamed;

/**
 * One row of the annotation layers list. type 1 is a song (group holds its header), 2 a page
 * (section), 3 a layer group (childSection) and 4 one annotation (item).
 */
public class AnnotationRow {
    public final int type;
    public boolean expanded;
    public SymbolLibrary group;
    public ItemSection section;
    public ChildSection childSection;
    public AnnotationEntry item;

    public AnnotationRow(SymbolLibrary group, boolean expanded) {
        this.type = 1;
        this.group = group;
        this.expanded = expanded;
    }

    public AnnotationRow(ItemSection section, boolean expanded) {
        this.type = 2;
        this.section = section;
        this.expanded = expanded;
    }

    public AnnotationRow(ChildSection childSection, boolean expanded) {
        this.type = 3;
        this.childSection = childSection;
        this.expanded = expanded;
    }

    public AnnotationRow(AnnotationEntry item) {
        this.type = 4;
        this.item = item;
    }
}
