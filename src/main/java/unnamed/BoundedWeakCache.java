/*
 * Creates an object per index on demand from a supplier and keeps it in a concurrent map with weak
 * values. An unreferenced object can therefore be collected and is recreated on the next request.
 * The valid index range comes from the stripe mask set by the superclass.
 */
package unnamed;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

public final class BoundedWeakCache extends PowerOfTwoStriped {
  public final int size;
  public final Supplier factory;
  public final ConcurrentMap cache;

  public BoundedWeakCache(int stripes, Supplier suppliers) {
    super(stripes);
    // A mask of -1 leaves the size unbounded.
    int s = this.stripeMask;
    if (s == -1) {
      s = Integer.MAX_VALUE;
    } else {
      // Otherwise the size is the mask plus one, so a mask of 7 gives 8 indices.
      s = s + 1;
    }
    this.size = s;
    this.factory = suppliers;
    this.cache = new MapMaker().weakValues().makeMap();
  }

  @Override
  public final Object getAt(int index) {
    int s = this.size;
    if (s != Integer.MAX_VALUE) {
      // Throws IndexOutOfBoundsException for an index below 0 or at least size. Unbounded
      // instances skip this check.
      Preconditions.checkElementIndex(index, s);
    }
    ConcurrentMap cache = this.cache;
    Object existing = cache.get(index);
    if (existing != null) {
      return existing;
    }
    Object created = factory.get();
    // Two threads may both create an object. putIfAbsent keeps whichever was stored first, and
    // firstNonNull returns that one, or the new object if none was stored.
    return MoreObjects.firstNonNull(cache.putIfAbsent(index, created), created);
  }

  @Override
  public final int size() {
    return size;
  }
}
