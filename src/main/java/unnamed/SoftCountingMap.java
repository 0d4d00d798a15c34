/*
 * Map wrapper that keeps a lazily built Multiset of its values behind a SoftReference, so the set
 * of distinct values can be served without rescanning the map. Puts and removes update the
 * multiset only while it is still cached. Once the garbage collector clears it, valueSet rebuilds
 * it from map.values().
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class SoftCountingMap extends BaseValueMap {
   /**
    * Transient, so it is not serialized and is null again after deserialization.
    */
   public transient SoftReference multisetRef;

   public SoftCountingMap(Map map) {
      super(map);
   }

   @Override
   public final Set valueSet() {
      Reference reference = this.multisetRef;
      Multiset multiset = reference == null ? null : (Multiset)reference.get();
      if (multiset == null) {
         multiset = HashMultiset.create(this.map.values());
         this.multisetRef = new SoftReference(multiset);
      }

      // Counts matter here: with a→1 and b→1 the multiset holds 1 twice, so removing a still
      // leaves 1 in the returned set.
      return Collections.unmodifiableSet(multiset.elementSet());
   }

   @Override
   public final Object removeKey(Object key) {
      Object oldValue = super.removeKey(key);
      Reference reference = this.multisetRef;
      Multiset multiset = reference == null ? null : (Multiset)reference.get();
      if (multiset != null) {
         // checkState throws IllegalStateException if the removed value was not in the cached
         // multiset, that is, if the cache no longer matches the map.
         Preconditions.checkState(multiset.remove(oldValue));
      }

      return oldValue;
   }

   @Override
   public final Object removeUnlessPresent(Object oldKey, boolean oldKeyPresent) {
      // Returns null and removes nothing when oldKeyPresent is true.
      return oldKeyPresent ? null : this.removeKey(oldKey);
   }

   @Override
   public final void putEntry(Object key, Object value) {
      super.putEntry(key, value);
      Reference reference = this.multisetRef;
      Multiset multiset = reference == null ? null : (Multiset)reference.get();
      if (multiset != null) {
         Preconditions.checkState(multiset.add(value));
      }

   }

   @Override
   public final void putUnlessPresent(Object key, Object newValue, boolean newValuePresent) {
      if (!newValuePresent) {
         this.putEntry(key, newValue);
      }

   }

   @Override
   public final Set keySubset(Object key) {
      return new KeyRangeSet(this, this.map, key, key, 1);
   }
}
