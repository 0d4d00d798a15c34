/*
 * Mutable record for one element: a label, size, margins, ordering, and a mode that decides which
 * payload matters. Mode 0 carries a list of MidiCommand children, while other modes use valueA,
 * valueB and text. isEquivalentTo compares two elements by their shared fields plus the payload of
 * their mode. copyWithStyle builds a copy tied to another Song, with the children cloned.
 */
package unnamed;

import java.util.ArrayList;

public final class ElementData {

    public String label;
    public int id;
    public float width;
    public float height;
    public int index;
    public float marginX;
    public float marginY;
    public ArrayList children;
    public Song style;
    public int mode;
    public int valueA;
    public int valueB;
    public String text;
    public float offsetX;
    public float offsetY;
    public int order;
    public boolean flagged;
    public int extra;

    public ElementData() {
    }

    /**
     * Scalar-payload constructor. children stays null here, so a mode-0 element built this way
     * takes the scalar branch in copyWithStyle.
     */
    public ElementData(int id, String label, float width, float height, int index,
                       float marginX, float marginY, int mode, int valueA, int valueB, String text,
                       int order, Song style, int extra) {
        flagged = false;
        this.id = id;
        this.label = label;
        this.width = width;
        this.height = height;
        this.index = index;
        this.marginX = marginX;
        this.marginY = marginY;
        this.style = style;
        this.mode = mode;
        this.valueA = valueA;
        this.valueB = valueB;
        this.text = text;
        this.order = order;
        this.extra = extra;
    }

    /**
     * List-payload constructor. It fixes mode to 0 and valueA to -1, so the result always compares
     * through its children.
     */
    public ElementData(int id, String label, float width, float height, int index,
                       float marginX, float marginY, ArrayList children, int order,
                       Song style, int extra) {
        valueA = -1;
        flagged = false;
        text = "";
        mode = 0;
        this.label = label;
        this.id = id;
        this.width = width;
        this.height = height;
        this.index = index;
        this.marginX = marginX;
        this.marginY = marginY;
        this.style = style;
        this.children = children;
        this.order = order;
        this.extra = extra;
    }

    /**
     * The label check calls label.equals, so label must be non-null. id, index, style, offsets,
     * flagged and extra are ignored. Float fields are compared with ==, so a NaN field never
     * matches, not even against itself.
     */
    public final boolean isEquivalentTo(ElementData other) {
        boolean result = false;
        if (label.equals(other.label) && width == other.width && height == other.height
                && marginX == other.marginX && marginY == other.marginY
                && mode == other.mode && order == other.order) {
            switch (mode) {
                case 0: {
                    int childCount = children.size();
                    if (childCount != other.children.size()) break;
                    boolean allEqual = true;
                    for (int i = 0; i < childCount; i++) {
                        // Children are compared pairwise in order with the flag set to false, and
                        // the first mismatch stops the loop. The same commands in a different
                        // order are therefore not equivalent.
                        if (!MidiCommand.sameCommand(
                                (MidiCommand) children.get(i),
                                (MidiCommand) other.children.get(i),
                                false)) {
                            allEqual = false;
                            break;
                        }
                    }
                    result = allEqual;
                    break;
                }
                case 7: {
                    result = valueA == other.valueA && valueB == other.valueB;
                    break;
                }
                case 9:
                case 14: {
                    // Only the results of FileHelper.getFileNameFromPath for the two text values
                    // are compared, not the full strings.
                    result = FileHelper.getFileNameFromPath(text)
                            .equals(FileHelper.getFileNameFromPath(other.text));
                    break;
                }
                case 13: {
                    result = FileHelper.getFileNameFromPath(text)
                            .equals(FileHelper.getFileNameFromPath(other.text))
                            && valueA == other.valueA;
                    break;
                }
                default: {
                    // Modes without a payload rule count as equivalent once the shared fields
                    // match.
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final ElementData copyWithStyle(Song newStyle) {
        ElementData copy;
        // Children are cloned one by one, so editing the copy's commands does not change this
        // element. An element that has children but a mode other than 0 is copied without them.
        if (children != null && mode == 0) {
            ArrayList clonedChildren = new ArrayList(children.size());
            for (Object child : children) {
                clonedChildren.add(((MidiCommand) child).clone());
            }
            copy = new ElementData(id, label, width, height, index, marginX, marginY,
                    clonedChildren, order, newStyle, extra);
        } else {
            copy = new ElementData(id, label, width, height, index, marginX, marginY,
                    mode, valueA, valueB, text, order, newStyle, extra);
        }
        // Neither constructor takes the offsets, so they are copied here; flagged starts as false
        // in the copy.
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        return copy;
    }
}
