/*
 * Chained node that adds a fixed next link to the base value and hash; getNext returns that link.
 */
package unnamed;

public final class LinkedNode2 extends LinkedNodeBase {
   public final LinkedNodeBase next;

   public LinkedNode2(Object value, int hash, LinkedNodeBase next) {
      super(value, hash);
      this.next = next;
   }

   @Override
   public final LinkRef getNext() {
      return this.next;
   }
}
