/*
 * Mutable holder for two strings, with no checks on either value.
 */
package unnamed;

public final class StringPair {
   public String first;
   public String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }
}
