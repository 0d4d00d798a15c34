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
        if (layers.isEmpty()) {
            return;
        }
        AnnotationGroup target = layers.get(0);
        for (AnnotationGroup layer : layers) {
            if (layer.layerIndex == layerIndex) {
                target = layer;
                break;
            }
        }
        target.add(annotation);
    }


    public AnnotationIterator annotationIterator() {
        return new AnnotationIterator(this);
    }
}
