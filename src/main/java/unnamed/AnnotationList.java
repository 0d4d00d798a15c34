/*
 * Holds a page's annotation layers and answers questions about them by scanning every layer. There
 * are two kinds of lookup: by list position (getLayer, groupAt) and by each layer's own layerIndex
 * (findGroup, addAnnotation), and the two need not match. The has checks and isValid tell callers
 * what the page holds without walking the layers themselves. annotationIterator gives a flat walk
 * over all annotations.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The annotation layers of one page, in layer order.
 */
public final class AnnotationList {
    public final ArrayList<AnnotationGroup> layers = new ArrayList<>();

    public void clear() {
        layers.clear();
    }

    public void add(AnnotationGroup layer) {
        layers.add(layer);
    }

    public AnnotationGroup getLayer(int index) {
        return layers.get(index);
    }

    /**
     * Adds annotation to the layer whose layerIndex is given; an index no layer has puts it on
     * the first layer.
     */
    public void addAnnotation(int layerIndex, Annotation2 annotation) {
        // With no layers the annotation is dropped without any error.
        if (layers.isEmpty()) {
            return;
        }
        // Example: with layers whose layerIndex is 0 and 2, a request for 5 goes to the first
        // layer. Its add then sets the annotation's layer to 0.
        AnnotationGroup target = layers.get(0);
        for (AnnotationGroup layer : layers) {
            if (layer.layerIndex == layerIndex) {
                target = layer;
                break;
            }
        }
        target.add(annotation);
    }


    /**
     * Whether an annotation of the page draws data kept outside the database: a stamp whose image
     * or SVG is a file in the stamps folder (bundled "raw:" images and text stamps are not).
     */
    public boolean hasExternalData() {
        for (AnnotationGroup layer : layers) {
            for (Annotation2 annotation : layer.annotations) {
                if (annotation instanceof FreeTextAnnotation) {
                    AnnotationData content = ((FreeTextAnnotation) annotation).content;
                    // Content that is null or has no path never counts.
                    if (content != null && content.sourceType != 2 && content.path != null && !content.path.startsWith("raw:")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public AnnotationIterator annotationIterator() {
        return new AnnotationIterator(this);
    }

    /** The layer at index, or null when there is none. */
    public AnnotationGroup groupAt(int index) {
        // -1 and other out-of-range positions give null instead of throwing, unlike getLayer.
        return index >= 0 && index < layers.size() ? layers.get(index) : null;
    }

    /** The layer whose layerIndex is given, or null when no layer has it. */
    public AnnotationGroup findGroup(int layerIndex) {
        for (AnnotationGroup layer : layers) {
            if (layer.layerIndex == layerIndex) {
                return layer;
            }
        }
        return null;
    }

    /** The first layer with the given name, or null. */
    public AnnotationGroup findByKey(String name) {
        for (AnnotationGroup layer : layers) {
            // name must not be null, since equals is called on it. A layer whose name is null
            // never matches.
            if (name.equals(layer.name)) {
                return layer;
            }
        }
        return null;
    }

    /** True when the page has annotations: more than one layer, or one layer holding any. */
    public boolean isValid() {
        // Example: one empty layer gives false, but two empty layers give true, because any second
        // layer counts.
        return layers.size() > 1 || (layers.size() == 1 && layers.get(0).size() > 0);
    }

    /** True when a layer holds a stroke-drawn annotation (ink, lines, shapes). */
    public boolean hasInk() {
        for (AnnotationGroup layer : layers) {
            for (Annotation2 annotation : layer.annotations) {
                // The instanceof test matches every stroke-drawn subclass.
                if (annotation instanceof AnnotationBase) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a layer holds a text annotation. */
    public boolean hasText() {
        for (AnnotationGroup layer : layers) {
            for (Annotation2 annotation : layer.annotations) {
                if (annotation instanceof TextLabel || annotation instanceof FreeTextAnnotation) {
                    return true;
                }
            }
        }
        return false;
    }
}
