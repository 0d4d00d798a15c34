/*
 * Immutable holder for a single Source reference set at construction.
 */
package unnamed;

public final class ValueHolder5 {
   public final Source source;

   public ValueHolder5(Source source) {
      this.source = source;
   }
}
