/*
 * Character predicate for an inclusive range from low to high. setBits marks the same characters
 * in a BitSet; BitSet.set takes an exclusive end, hence high + 1, so 'a'..'c' sets bits 97 to 99.
 */
package unnamed;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import java.util.BitSet;

public final class CharRange extends CharPredicate {
   public final char low;
   public final char high;

   public CharRange(char low, char high) {
      // Rejects high < low with IllegalArgumentException; equal bounds match a single character.
      Preconditions.checkArgument(high >= low);
      this.low = low;
      this.high = high;
   }

   @Override
   public final boolean matches(char c) {
      return this.low <= c && c <= this.high;
   }

   @Override
   public final void setBits(BitSet table) {
      table.set(this.low, this.high + 1);
   }

   @Override
   public final String toString() {
      return "CharMatcher.inRange('" + CharMatcher.showCharacter(this.low) + "', '" + CharMatcher.showCharacter(this.high) + "')";
   }
}
