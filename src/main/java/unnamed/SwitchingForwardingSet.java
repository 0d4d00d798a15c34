/*
 * Each method checks switching and then either forwards to the delegate or applies the mode's
 * override. Modes other than 0, 1 and 2 forward everything unchanged. delegate returns the same
 * set in every mode.
 */
package unnamed;

import com.google.common.collect.Collections2;
import com.google.common.collect.ForwardingSet;
import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Forwarding set whose behaviour depends on {@code switching}: 0 uses null-safe lookups,
 * 1 rejects additions, 2 transforms elements on iteration.
 */
public final class SwitchingForwardingSet extends ForwardingSet {
  public final int switching;
  public final Set delegateSet;

  public SwitchingForwardingSet(Set delegate, int switching) {
    this.switching = switching;
    this.delegateSet = delegate;
  }

  @Override
  public boolean add(Object element) {
    switch (switching) {
      case 1:
        // Removal is still forwarded in mode 1, so the set can shrink but not grow.
        throw new UnsupportedOperationException();
      default:
        return super.add(element);
    }
  }

  @Override
  public boolean addAll(Collection elements) {
    switch (switching) {
      case 1:
        throw new UnsupportedOperationException();
      default:
        return super.addAll(elements);
    }
  }

  @Override
  public boolean contains(Object object) {
    switch (switching) {
      case 0:
        // A null argument returns false without touching the delegate. Guava's safeContains also
        // returns false when the delegate throws ClassCastException or NullPointerException.
        return object != null && Collections2.safeContains(delegateSet, object);
      default:
        return super.contains(object);
    }
  }

  @Override
  public boolean containsAll(Collection collection) {
    switch (switching) {
      case 0:
        // Guava's standard implementation checks each element through this set's contains, so the
        // null-safe rule applies per element.
        return standardContainsAll(collection);
      default:
        return super.containsAll(collection);
    }
  }

  @Override public Iterator iterator() {
    switch (switching) {
      case 2:
        // Elements pass through the transform lazily as they are iterated. The delegate itself is
        // unchanged.
        return Iterators.transform(super.iterator(), new ElementTransform(10));
      default:
        return super.iterator();
    }
  }

  @Override public boolean remove(Object object) {
    switch (switching) {
      case 0:
        return object != null && Collections2.safeRemove(delegateSet, object);
      default:
        return super.remove(object);
    }
  }

  @Override public boolean removeAll(Collection collection) {
    switch (switching) {
      case 0:
        // Uses Guava's standard implementation over this set, rather than the delegate's own
        // removeAll.
        return standardRemoveAll(collection);
      default:
        return super.removeAll(collection);
    }
  }

  @Override public Object[] toArray() {
    switch (switching) {
      case 2:
        // Guava builds the array from this set's iterator, so mode 2 arrays hold transformed
        // elements.
        return standardToArray();
      default:
        return super.toArray();
    }
  }

  @Override public Object[] toArray(Object[] output) {
    switch (switching) {
      case 2:
        return standardToArray(output);
      default:
        return super.toArray(output);
    }
  }

  @Override public final Set delegate() {
    switch (switching) {
      case 0:
        return delegateSet;
      case 1:
        return delegateSet;
      default:
        return delegateSet;
    }
  }
}
