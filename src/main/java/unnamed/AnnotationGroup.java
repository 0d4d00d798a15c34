/*
 * Holds one page layer's annotations in draw order, plus its flags and per-kind numbering. Adding
 * through add stamps the annotation with this layer's layerIndex, while the remove methods leave
 * that field alone.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One annotation layer of a page (a Layers row): its name, its index among the page's layers,
 * whether it is shown, and the annotations drawn on it in order. Id -1 marks a layer with no
 * database row yet.
 */
public final class AnnotationGroup {
    public boolean visible;
    public int id;
    public int page;
    public String name;
    public int layerIndex;
    public final ArrayList<Annotation2> annotations = new ArrayList<>();

    public AnnotationGroup(boolean visible, int id, int page, String name, int layerIndex) {
        this.visible = visible;
        this.id = id;
        this.page = page;
        this.name = name;
        this.layerIndex = layerIndex;
    }

    public Annotation2 getAnnotation(int index) {
        return annotations.get(index);
    }

    public int size() {
        return annotations.size();
    }

    public void add(Annotation2 annotation) {
        // Every add overwrites the annotation's layer with this group's layerIndex. An annotation
        // therefore reports the last group it was added to.
        annotation.layer = layerIndex;
        annotations.add(annotation);
    }

    public boolean remove(Annotation2 annotation) {
        // Removes the first equal element and reports whether one was found. The annotation's
        // layer field is left as it was.
        return annotations.remove(annotation);
    }

    /** Whether this is the page's selected layer, the one new annotations go to. */
    public boolean selected;
    /** Set when the layer changed and must be saved, even while it is empty. */
    public boolean modified;

    public Annotation2 removeAt(int index) {
        // Removes by position and throws for an index outside 0 to size()-1.
        return annotations.remove(index);
    }

    // The annotation editor's per-kind numbering in this layer: slot k holds the last beat number
    // given to an annotation of kind k (kinds 0 to 12, shapes by type plus sub-type).
    public final BeatCounter beatCounter = new BeatCounter(13, 13);

    /** Restarts the per-kind numbering, before the editor numbers the layer's annotations anew. */
    public void initialize() {
        // Every slot below beatCounter.size is reset to 0.
        for (int k = 0; k < beatCounter.size; k++) {
            beatCounter.setAt(k, 0);
        }
    }
}
