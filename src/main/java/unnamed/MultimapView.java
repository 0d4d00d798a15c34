/*
 * Provides a key-set view whose behaviour depends on the integer kind, with delegate holding the
 * structure that each kind reads or changes. Kind 0 works directly on the backing map and keeps a
 * RootCollection's totalSize in step when keys are removed. Kinds 1 and 2 send removals to a
 * filtered map's unfiltered source, so the filter's predicate decides what is affected. Kind 3 and
 * the remaining kinds pass work to their delegate's own methods. Any operation a kind does not
 * handle falls back to MapKeySet.
 */
package unnamed;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MultimapView extends MapKeySet {
   /**
    * Selects the branch in every overridden method; a value with no case of its own takes each
    * method's default branch.
    */
   public final int kind;
   /**
    * Cast to a different type depending on kind, so the kind and delegate passed to a constructor
    * must match.
    */
   public final Object delegate;

   @Override
   public void clear() {
      switch(this.kind) {
      case 0:
         // For kind 0, removes each key by walking this view's own iterator rather than calling
         // the superclass.
         Iterators.clear(this.iterator());
         break;
      default:
         super.clear();
      }

   }

   @Override
   public boolean contains(Object key) {
      switch(this.kind) {
      case 3:
         com.google.common.collect.a4 table = (com.google.common.collect.a4)this.delegate;
         return table.e.contains(key, table.d);
      default:
         return super.contains(key);
      }
   }

   @Override
   public boolean containsAll(Collection collection) {
      switch(this.kind) {
      case 0:
         // Kind 0 compares against the backing map's key set, so containsAll, equals and hashCode
         // all match that set.
         return this.map().keySet().containsAll(collection);
      default:
         return super.containsAll(collection);
      }
   }

   @Override
   public boolean equals(Object other) {
      switch(this.kind) {
      case 0:
         return this == other || this.map().keySet().equals(other);
      default:
         return super.equals(other);
      }
   }

   @Override
   public int hashCode() {
      switch(this.kind) {
      case 0:
         return this.map().keySet().hashCode();
      default:
         return super.hashCode();
      }
   }

   @Override
   public Iterator iterator() {
      switch(this.kind) {
      case 0:
         // Walks the map's entries rather than its keys, wrapped so this view acts as the owner.
         return new CollectionViewIterator(this.map().entrySet().iterator(), 2, this);
      default:
         return super.iterator();
      }
   }

   @Override
   public final boolean remove(Object key) {
      switch(this.kind) {
      case 0:
         // Removes the whole entry first, then clears the detached value collection and subtracts
         // its size. For example, a key holding 3 values lowers totalSize by 3 and returns true,
         // while a key holding an empty collection is still removed but returns false.
         Collection values = (Collection)this.map().remove(key);
         int removed = 0;
         if (values != null) {
            int size = values.size();
            values.clear();
            removed = size;
            RootCollection root = (RootCollection)this.delegate;
            root.totalSize -= size;
         }

         return removed > 0;
      case 1:
         FilteredMapView filteredMap = (FilteredMapView)this.delegate;
         return filteredMap.removeEntry(key) != null;
      case 2:
         FilteredKeyMap keyMap = (FilteredKeyMap)this.delegate;
         // Only keys the filtered map reports are removed from the unfiltered map; any other key
         // is left in place and gives false.
         if (keyMap.containsKey(key)) {
            keyMap.unfiltered.remove(key);
            return true;
         }

         return false;
      case 3:
         com.google.common.collect.a4 table = (com.google.common.collect.a4)this.delegate;
         return table.e.remove(key, table.d) != null;
      default:
         return ((com.google.common.collect.d5)this.delegate).remove(key) != null;
      }
   }

   @Override
   public boolean removeAll(Collection collection) {
      switch(this.kind) {
      case 1:
         FilteredMapView filteredMap = (FilteredMapView)this.delegate;
         // Removes every entry of the unfiltered multimap whose key is in the collection, in one
         // predicate pass.
         return ((PredicateMultimap)filteredMap.unfiltered).removeEntriesIf(Maps.keyPredicateOnEntries(Predicates.in(collection)));
      case 2:
         FilteredKeyMap keyMap = (FilteredKeyMap)this.delegate;
         return FilteredKeyMap.removeAllKeys(keyMap.unfiltered, keyMap.predicate, collection);
      default:
         return super.removeAll(collection);
      }
   }

   @Override
   public boolean retainAll(Collection collection) {
      switch(this.kind) {
      case 1:
         FilteredMapView filteredMap = (FilteredMapView)this.delegate;
         // Inverse of removeAll: removes each entry whose key is not in the collection.
         return ((PredicateMultimap)filteredMap.unfiltered).removeEntriesIf(Maps.keyPredicateOnEntries(Predicates.not(Predicates.in(collection))));
      case 2:
         FilteredKeyMap keyMap = (FilteredKeyMap)this.delegate;
         return FilteredKeyMap.retainAllKeys(keyMap.unfiltered, keyMap.predicate, collection);
      case 3:
         com.google.common.collect.a4 table = (com.google.common.collect.a4)this.delegate;
         // Builds the same "key not in collection" entry predicate and hands it to the delegate.
         return table.e(Maps.keyPredicateOnEntries(Predicates.not(Predicates.in(collection))));
      case 4:
         com.google.common.collect.d5 entries = (com.google.common.collect.d5)this.delegate;
         // Applies the not-in test to each entry's key by composing it with the key-extracting
         // function.
         return entries.b(Predicates.compose(Predicates.not(Predicates.in(collection)), Maps.keyFunction()));
      default:
         return super.retainAll(collection);
      }
   }

   @Override
   public Object[] toArray() {
      switch(this.kind) {
      case 2:
         // Builds the array from the elements this view's iterator yields, into a fresh list.
         return Lists.newArrayList(this.iterator()).toArray();
      default:
         return super.toArray();
      }
   }

   @Override
   public Object[] toArray(Object[] array) {
      switch(this.kind) {
      case 2:
         return Lists.newArrayList(this.iterator()).toArray(array);
      default:
         return super.toArray(array);
      }
   }

   /**
    * Used when the delegate differs from the map the key set is built on.
    */
   public MultimapView(Object delegate, Map map, int kind) {
      super(map);
      this.kind = kind;
      this.delegate = delegate;
   }

   /**
    * Uses the backing map as both the key-set source and the delegate.
    */
   public MultimapView(BackingMap map, int kind) {
      super(map);
      this.kind = kind;
      this.delegate = map;
   }
}
