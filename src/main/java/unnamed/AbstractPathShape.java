/*
 * Holds the shared state of a drawable path shape: a transform matrix, an optional name, and four
 * sets (ranges, fills, strokes, clips) exposed through final accessors for ConditionalElement and
 * TransformableElement. Setters store the caller's set by reference, so the caller and this shape
 * share one instance.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractPathShape extends ElementBase implements ConditionalElement, TransformableElement {

    public Matrix transform;
    /**
     * Stays null until setRanges is called, and getRanges then returns null rather than an empty
     * set; the other three sets behave the same way.
     */
    public HashSet ranges = null;
    public String name = null;
    public HashSet fills = null;
    public HashSet strokes = null;
    public HashSet clips = null;

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setStrokes(HashSet hashSet) {
        this.strokes = hashSet;
    }

    @Override
    public final Set getStrokes() {
        return strokes;
    }

    @Override
    public final Set getFills() {
        return fills;
    }

    @Override
    public final void setRanges(HashSet hashSet) {
        this.ranges = hashSet;
    }

    @Override
    public final Set getRanges() {
        return ranges;
    }

    @Override
    public final void setFills(HashSet hashSet) {
        this.fills = hashSet;
    }

    @Override
    public final void setClips(HashSet hashSet) { this.clips = hashSet;}

    @Override
    public final void setName(String s) {
        this.name = s;
    }

    @Override
    public final void setTransform(Matrix m) {
        this.transform = m;
    }

    @Override
    public final Set getClips() {
        return clips;
    }
}
