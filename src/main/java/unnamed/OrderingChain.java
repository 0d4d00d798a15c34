/*
 * The ComparisonChain state used while the order is still undecided. Each compare evaluates its
 * pair and returns LESS, GREATER or ACTIVE by the sign, so the first unequal pair settles the
 * chain while equal pairs keep it active. result is 0 because nothing has differed yet.
 */
package unnamed;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

public final class OrderingChain extends ComparisonChain {
   @Override
   public final ComparisonChain compare(Object left, Object right, Comparator comparator) {
      return fromSign(comparator.compare(left, right));
   }

   @Override
   public final ComparisonChain compare(int left, int right) {
      return fromSign(Integer.compare(left, right));
   }

   @Override
   public final ComparisonChain compare(long left, long right) {
      return fromSign(Long.compare(left, right));
   }

   @Override
   public final ComparisonChain compare(float left, float right) {
      return fromSign(Float.compare(left, right));
   }

   @Override
   public final ComparisonChain compare(double left, double right) {
      return fromSign(Double.compare(left, right));
   }

   @Override
   public final ComparisonChain compare(Comparable left, Comparable right) {
      // left must be non-null, because compareTo is called on it.
      return fromSign(left.compareTo(right));
   }

   @Override
   public final ComparisonChain compareFalseFirst(boolean left, boolean right) {
      return fromSign(Boolean.compare(left, right));
   }

   @Override
   public final ComparisonChain compareTrueFirst(boolean left, boolean right) {
      // The arguments are swapped so that true sorts first. Example: compareTrueFirst(true, false)
      // gives Boolean.compare(false, true) = -1, hence LESS.
      return fromSign(Boolean.compare(right, left));
   }

   @Override
   public final int result() {
      return 0;
   }

   /**
    * Only the sign matters: -5 gives LESS, 7 gives GREATER, and 0 gives ACTIVE.
    */
   public static ComparisonChain fromSign(int sign) {
      if(sign < 0) {
         return LESS;
      } else {
         return sign > 0?GREATER:ACTIVE;
      }
   }

   public OrderingChain(OrderingChain chain) {
      super(chain);
   }
}
