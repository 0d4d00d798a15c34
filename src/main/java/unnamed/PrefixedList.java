/*
 * A read-only list of two leading elements followed by the rest array. The list holds that array
 * by reference, so later writes to it show through.
 */
package unnamed;

import java.util.AbstractList;

public final class PrefixedList extends AbstractList {
  public final Object first;
  public final Object second;
  public final Object[] rest;

  public PrefixedList(final Object first, final Object second, final Object[] rest) {
    this.rest = rest;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object get(final int index) {
    switch (index) {
      case 0:
        return this.first;
      case 1:
        return this.second;
      default:
        // Index 2 maps to rest[0]. An index below 0 or at or beyond size fails with
        // ArrayIndexOutOfBoundsException from rest.
        return this.rest[index - 2];
    }
  }

  @Override
  public final int size() {
    return this.rest.length + 2;
  }

}
