/*
 * Presents the keys of two maps held by an annotation object as one read-only set, reading them
 * live on every call instead of copying. The size assumes overlap equals the number of keys
 * present in both maps.
 */
package unnamed;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.google.common.math.IntMath;

import java.util.AbstractSet;
import java.util.Iterator;

public final class CombinedKeySet extends AbstractSet
{

    public CombinedKeySet(EditedTextAnnotation editedTextAnnotation)
    {
        sources = editedTextAnnotation;
    }

    @Override
    public final boolean contains(Object obj)
    {
        EditedTextAnnotation editedtextannotation = sources;
        return editedtextannotation.primary.containsKey(obj) || editedtextannotation.secondary.containsKey(obj);
    }

    @Override
    public final Iterator iterator()
    {
        Iterable iterable;
        EditedTextAnnotation editedtextannotation = sources;
        // With no shared keys, plain concatenation cannot repeat a key and avoids the union's
        // membership checks; otherwise the union view skips secondary keys already in primary.
        if (editedtextannotation.overlap == 0)
            iterable = Iterables.concat(editedtextannotation.primary.keySet(), editedtextannotation.secondary.keySet());
        else
            iterable = Sets.union(editedtextannotation.primary.keySet(), editedtextannotation.secondary.keySet());
        // Removing through the returned iterator throws UnsupportedOperationException.
        return Iterators.unmodifiableIterator(iterable.iterator());
    }

    @Override
    public final int size()
    {
        EditedTextAnnotation editedtextannotation = sources;
        // For example, 3 primary keys, 4 secondary keys and an overlap of 2 give 5; saturatedAdd
        // caps the sum at Integer.MAX_VALUE instead of wrapping.
        return IntMath.saturatedAdd(editedtextannotation.primary.size(), editedtextannotation.secondary.size() - editedtextannotation.overlap);
    }

    public final EditedTextAnnotation sources;
}
