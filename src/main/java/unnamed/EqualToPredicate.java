/*
 * A Guava Predicate that matches any object equal to the stored value. Its equals and hashCode
 * depend only on that value, so two instances holding equal values are interchangeable as keys.
 */
package unnamed;

import com.google.common.base.Predicate;

import java.io.Serializable;

public final class EqualToPredicate implements Predicate, Serializable {
   public final Object value;

   public EqualToPredicate(Object value) {
      this.value = value;
   }

   @Override
   public final boolean apply(Object other) {
      // equals is called on the stored value, so a null value throws NullPointerException on every
      // apply.
      return this.value.equals(other);
   }

   @Override
   public final boolean equals(Object other) {
      if(other instanceof EqualToPredicate) {
         EqualToPredicate predicate = (EqualToPredicate)other;
         if(this.value.equals(predicate.value)) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.value.hashCode();
   }

   @Override
   public final String toString() {
      return CommonUtils.concat(new StringBuilder("Predicates.equalTo("), this.value, ")");
   }
}
