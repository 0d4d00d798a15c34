/*
 * Presents an ImmutableList in reverse order by delegating to forward. Each index i maps to
 * size-1-i, and reverse hands back forward itself.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

public final class ReversedImmutableList extends ImmutableList {
   public final transient ImmutableList forward;

   public ReversedImmutableList(ImmutableList forward) {
      this.forward = forward;
   }

   @Override
   public final ImmutableList reverse() {
      return this.forward;
   }

   @Override
   public final boolean contains(Object element) {
      return this.forward.contains(element);
   }

   @Override
   public final int indexOf(Object element) {
      // The first position in reversed order is the last match in forward. For example, size 5
      // with forward.lastIndexOf equal to 3 gives 1.
      int index = this.forward.lastIndexOf(element);
      return index >= 0?this.forward.size() - 1 - index:-1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      int index = this.forward.indexOf(element);
      return index >= 0?this.forward.size() - 1 - index:-1;
   }

   @Override
   public final ImmutableList subList(int fromIndex, int toIndex) {
      Preconditions.checkPositionIndexes(fromIndex, toIndex, this.forward.size());
      // The reversed range [from, to) maps to the forward range [size-to, size-from). For example,
      // size 5 with from 1 and to 3 takes forward indices 2 and 3 and reverses them.
      return this.forward.subList(this.forward.size() - toIndex, this.forward.size() - fromIndex).reverse();
   }

   @Override
   public final Object get(int index) {
      // The index is checked before mirroring, because an out-of-range index such as -1 would
      // otherwise map onto the valid forward slot size.
      Preconditions.checkElementIndex(index, this.forward.size());
      return this.forward.get(this.forward.size() - 1 - index);
   }

   @Override
   public final int size() {
      return this.forward.size();
   }

   @Override
   public final boolean isPartialView() {
      return this.forward.isPartialView();
   }
}
