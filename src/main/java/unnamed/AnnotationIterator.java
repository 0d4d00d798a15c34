/*
 * Keeps a layer cursor and an index within that layer. hasNext moves past used-up and empty
 * layers, and next reads at the cursor, then advances. Example: layer sizes 0, 2, 1 give layer 1's
 * two annotations, then layer 2's one.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks every annotation of a page, layer by layer in layer order.
 */
public final class AnnotationIterator implements Iterator<Annotation2> {
    private final AnnotationList list;
    private int layer;
    private int index;

    public AnnotationIterator(AnnotationList list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        while (layer < list.layers.size()) {
            if (index < list.layers.get(layer).size()) {
                return true;
            }
            layer++;
            index = 0;
        }
        return false;
    }

    @Override
    public Annotation2 next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.layers.get(layer).getAnnotation(index++);
    }
}
