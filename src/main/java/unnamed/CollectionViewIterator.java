/*
 * An Iterator over multimap views whose kind field, 0 to 9, picks one of ten behaviours; each
 * constructor fixes the kind. The roles of source, current and iterator change with the kind. In
 * most kinds iterator is the underlying iterator and current is either the last entry or value
 * collection returned, so remove() can undo it, or a snapshot of the backing collection used to
 * detect concurrent change. Kind 5 walks a LinkedHashMultimap's linked entries itself, using
 * current as the cursor and iterator as the last entry returned. Removal in each kind keeps the
 * owning multimap's totalSize in step or delegates to the source, and throws when next() has not
 * been called since the last remove().
 */
package unnamed;

import com.google.common.base.Converter;
import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedHashMultimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;

public class CollectionViewIterator implements Iterator<Object> {
    /**
     * The view or multimap being iterated; its runtime type depends on kind and is cast to match
     * in every method.
     */
    public final Object source;
    /**
     * Kinds 0 and 2 keep the last entry here, kinds 1, 6 and 8 the last value collection, kinds 3,
     * 7 and 9 the delegate captured at construction, and kind 5 the next entry to return; null
     * after remove() means remove() may not be called again yet.
     */
    public Object current;
    /**
     * The wrapped iterator, except in kind 5, where it holds the last entry returned, or null once
     * that entry has been removed.
     */
    public Object iterator;
    public final int kind;

    @Override
    public final boolean hasNext() {
        Iterator<Object> elementIterator;
        switch (this.kind) {
            case 0:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 1:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 2:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 3:
                verifyMapModCount();
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 4:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 5:
                // Kind 5 ends when the cursor reaches the header entry again. A constructor that
                // starts at a header that links to itself therefore yields nothing.
                return ((LinkedValueEntry) this.current) != ((LinkedHashMultimap) this.source).multimapHeaderEntry;
            case 6:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 7:
                verifyCollectionModCount();
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            case 8:
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
            default:
                verifyCollectionModCount();
                elementIterator = (Iterator<Object>) this.iterator;
                return elementIterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.iterator).next();
                // Kept so remove() can read the entry's value before the underlying removal.
                this.current = entry;
                return new WrappedMapEntry((com.google.common.collect.c) this.source, entry);
            }
            case 1: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.iterator).next();
                // Kept so remove() can subtract this key's value count from totalSize and clear
                // it.
                this.current = (Collection) entry.getValue();
                return ((MultimapAsMap) this.source).wrapEntry(entry);
            }
            case 2: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.iterator).next();
                this.current = entry;
                return entry.getKey();
            }
            case 3:
                verifyMapModCount();
                return ((Iterator) this.iterator).next();
            case 4:
                return ((Converter) this.source).convert(((Iterator) this.iterator).next());
            case 5: {
                LinkedValueEntry entry = null;
                // Kind 5 returns the cursor entry, records it in iterator for remove(), and moves
                // the cursor one link on; every link must be non-null.
                if (hasNext()) {
                    entry = (LinkedValueEntry) this.current;
                    this.iterator = entry;
                    LinkedValueEntry nextEntry = entry.nextInMultimap;
                    Objects.requireNonNull(nextEntry);
                    this.current = nextEntry;
                } else {
                    IteratorSupport.noSuchElement();
                }
                return entry;
            }
            case 6: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.iterator).next();
                this.current = (Collection) entry.getValue();
                final Object key = entry.getKey();
                Collection collection = (Collection) entry.getValue();
                // Wraps the key's value list with its key and owning store, and uses the
                // RandomAccess variant only when the raw list is RandomAccess.
                ListMultimapStore store = (ListMultimapStore) ((MultimapMap) this.source).multimap;
                List list = (List) collection;
                MultimapCollection wrapped = list instanceof RandomAccess ? new RandomAccessMultimapCollection(store, key, list, null) : new MultimapCollection(store, key, list, null);
                return new MultimapEntry(key, wrapped);
            }
            case 7:
                verifyCollectionModCount();
                return ((Iterator) this.iterator).next();
            case 8: {
                Map.Entry entry = (Map.Entry) ((Iterator) this.iterator).next();
                this.current = (Collection) entry.getValue();
                final Object key1 = entry.getKey();
                Collection collection1 = (Collection) entry.getValue();
                // Same wrapping as kind 6, but over the compact store and its own RandomAccess
                // list type.
                CompactListMultimapStore store = (CompactListMultimapStore) ((MultimapMap) this.source).multimap;
                List list = (List) collection1;
                MultimapCollection wrapped = list instanceof RandomAccess ? new RandomAccessMultimapList(store, key1, list, null) : new MultimapCollection(store, key1, list, null);
                return new CompactMultimapEntry(key1, wrapped);
            }
            default:
                verifyCollectionModCount();
                return ((Iterator) this.iterator).next();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) this.current;
                // A null entry means next() has not run since the last remove(); nulling it
                // afterwards stops a second remove() in a row.
                if (entry != null) {
                    final Object value = entry.getValue();
                    ((Iterator) this.iterator).remove();
                    // The value is read before the underlying remove() and handed to the source
                    // afterwards.
                    com.google.common.collect.c._access$600((com.google.common.collect.c) this.source, value);
                    this.current = null;
                } else {
                    Require.illegalState("no calls to next() since the last call to remove()");
                }
                return;
            }
            case 1: {
                Preconditions.checkState((Collection) this.current != null, "no calls to next() since the last call to remove()");
                ((Iterator) this.iterator).remove();
                MultimapAsMap asMap = (MultimapAsMap) this.source;
                // The size is read before the clear. For example, a key with 3 values lowers
                // totalSize by 3, then its collection is emptied.
                asMap.multimap.totalSize -= ((Collection) this.current).size();
                ((Collection) this.current).clear();
                this.current = null;
                return;
            }
            case 2: {
                Preconditions.checkState(((Map.Entry) this.current) != null, "no calls to next() since the last call to remove()");
                // The value collection is taken from the remembered entry before that entry leaves
                // the map, then sized and cleared as in kind 1.
                final Collection collection2 = (Collection) ((Map.Entry) this.current).getValue();
                ((Iterator) this.iterator).remove();
                ((MapBasedMultimap) ((KeySetView) this.source).owner).totalSize -= collection2.size();
                collection2.clear();
                this.current = null;
                return;
            }
            case 3: {
                ((Iterator) this.iterator).remove();
                MultimapKeySet multimapKeySet = (MultimapKeySet) this.source;
                // One element is removed, so totalSize drops by exactly one before removeIfEmpty
                // runs on the key set.
                multimapKeySet.multimap.totalSize--;
                multimapKeySet.removeIfEmpty();
                return;
            }
            case 4:
                ((Iterator) this.iterator).remove();
                return;
            case 5: {
                // Removes the exact key and value pair of the last entry through the multimap, so
                // the multimap's own bookkeeping handles the unlinking.
                Preconditions.checkState(((LinkedValueEntry) this.iterator) != null, "no calls to next() since the last call to remove()");
                LinkedHashMultimap linkedHashMultimap = (LinkedHashMultimap) this.source;
                KeyValueEntry lastEntry = (LinkedValueEntry) this.iterator;
                linkedHashMultimap.remove(lastEntry.key, lastEntry.value);
                this.iterator = null;
                return;
            }
            case 6:
                if ((Collection) this.current != null) {
                    ((Iterator) this.iterator).remove();
                    ((Collection) this.current).size();
                    ((Collection) this.current).clear();
                    this.current = null;
                } else {
                    Require.illegalState("no calls to next() since the last call to remove()");
                }
                return;
            case 7:
                ((Iterator) this.iterator).remove();
                ((MultimapCollection) this.source).multimap.totalSize--;
                ((MultimapCollection) this.source).removeIfEmpty();
                return;
            case 8:
                StateChecks.check("no calls to next() since the last call to remove()", (Collection) this.current != null);
                ((Iterator) this.iterator).remove();
                ((Collection) this.current).size();
                ((Collection) this.current).clear();
                this.current = null;
                return;
            default:
                ((Iterator) this.iterator).remove();
                ((MultimapCollection) this.source).multimap.totalSize--;
                ((MultimapCollection) this.source).removeIfEmpty();
                return;
        }
    }

    /**
     * A general constructor for the map-entry kinds such as 0 and 2; current starts null, so
     * remove() before next() fails.
     */
    public CollectionViewIterator(Iterator<Object> it, int i, Object object) {
        this.kind = i;
        this.iterator = it;
        this.source = object;
    }

    /**
     * Kind 4 returns each element after converter.convert and forwards remove() unchanged.
     */
    public CollectionViewIterator(Converter converter, Iterable iterable) {
        this.kind = 4;
        this.current = iterable;
        this.source = converter;
        this.iterator = iterable.iterator();
    }

    /**
     * Kind 3 with a caller-supplied iterator; the delegate snapshot lets verifyMapModCount notice
     * when the key set swaps collections.
     */
    public CollectionViewIterator(MultimapKeySet multimapKeySet, Iterator<Object> it) {
        this.kind = 3;
        this.source = multimapKeySet;
        this.current = multimapKeySet.delegate;
        this.iterator = it;
    }

    /**
     * Starts at the entry just after the header, so next() begins with the first linked entry.
     */
    public CollectionViewIterator(LinkedHashMultimap linkedHashMultimap) {
        this.kind = 5;
        this.source = linkedHashMultimap;
        LinkedValueEntry firstEntry = linkedHashMultimap.multimapHeaderEntry.nextInMultimap;
        Objects.requireNonNull(firstEntry);
        this.current = firstEntry;
    }

    public CollectionViewIterator(MultimapAsMap asMap) {
        this.kind = 1;
        this.source = asMap;
        this.iterator = asMap.submap.entrySet().iterator();
    }

    public CollectionViewIterator(MultimapKeySet multimapKeySet) {
        this.kind = 3;
        this.source = multimapKeySet;
        Collection delegate = multimapKeySet.delegate;
        this.current = delegate;
        this.iterator = MapBasedMultimap._access$100(delegate);
    }

    public CollectionViewIterator(MultimapMap mapVar) {
        this.kind = 6;
        this.source = mapVar;
        this.iterator = mapVar.submap.entrySet().iterator();
    }

    /**
     * Both branches are the same. refreshIfEmpty may replace the source's delegate, and if it is
     * no longer the collection captured at construction, Require.concurrentModification is called.
     */
    public void verifyCollectionModCount() {
        switch (this.kind) {
            case 7:
                MultimapCollection multimapCollection = (MultimapCollection) this.source;
                multimapCollection.refreshIfEmpty();
                if (multimapCollection.delegate != this.current) {
                    Require.concurrentModification();
                    return;
                }
                return;
            default:
                MultimapCollection multimapCollection2 = (MultimapCollection) this.source;
                multimapCollection2.refreshIfEmpty();
                if (multimapCollection2.delegate != this.current) {
                    Require.concurrentModification();
                    return;
                }
                return;
        }
    }

    /**
     * The byte only selects this overload; kind 8 reads entries from the submap as a CompactMap.
     */
    public CollectionViewIterator(MultimapMap mapVar, byte b) {
        this.kind = 8;
        this.source = mapVar;
        this.iterator = ((CompactMap) mapVar.submap).entrySet().iterator();
    }

    /**
     * Kinds 7 and 9 act the same in every method shown; only the constructors choose between them.
     */
    public CollectionViewIterator(MultimapCollection multimapCollection, ListIterator<Object> listIterator) {
        this.kind = 7;
        this.source = multimapCollection;
        this.current = multimapCollection.delegate;
        this.iterator = listIterator;
    }

    public CollectionViewIterator(MultimapCollection multimapCollection, ListIterator<Object> listIterator, byte b) {
        this.kind = 9;
        this.source = multimapCollection;
        this.current = multimapCollection.delegate;
        this.iterator = listIterator;
    }

    public CollectionViewIterator(MultimapCollection multimapCollection) {
        this.kind = 7;
        this.source = multimapCollection;
        this.current = multimapCollection.delegate;
        // A List delegate gets a ListIterator; any other collection gets its plain iterator.
        this.iterator = multimapCollection.delegate instanceof List ? ((List) multimapCollection.delegate).listIterator() : multimapCollection.delegate.iterator();
    }

    public CollectionViewIterator(MultimapCollection multimapCollection, byte b) {
        this.kind = 9;
        this.source = multimapCollection;
        this.current = multimapCollection.delegate;
        this.iterator = multimapCollection.delegate instanceof List ? ((List) multimapCollection.delegate).listIterator() : multimapCollection.delegate.iterator();
    }

    /**
     * The key-set version of the check: after refreshIfEmpty, a delegate other than the captured
     * one means the backing collection changed under this iterator.
     */
    public void verifyMapModCount() {
        MultimapKeySet multimapKeySet = (MultimapKeySet) this.source;
        multimapKeySet.refreshIfEmpty();
        if (multimapKeySet.delegate != this.current) {
            Require.concurrentModification();
        }
    }
}
