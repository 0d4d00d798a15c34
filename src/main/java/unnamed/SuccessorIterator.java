/*
 * Base for Guava iterators that walk each node of a NodeGraph and, for each node, its successors.
 * current holds the node being expanded and successorIterator its remaining successors. Both start
 * empty, so the first advanceToNextNode call loads the first node.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;

public abstract class SuccessorIterator extends AbstractIterator {
   public final NodeGraph graph;
   public Object current;
   public Iterator successorIterator;
   public final Iterator nodeIterator;

   public SuccessorIterator(NodeGraph graph) {
      this.current = null;
      this.successorIterator = ImmutableSet.of().iterator();
      this.graph = graph;
      this.nodeIterator = graph.nodes().iterator();
   }

   /**
    * Moves on only after the current successors are used up, which checkState enforces; returns
    * false when no nodes remain.
    */
   public final boolean advanceToNextNode() {
      Preconditions.checkState(!this.successorIterator.hasNext());
      if(!this.nodeIterator.hasNext()) {
         return false;
      } else {
         this.current = this.nodeIterator.next();
         this.successorIterator = this.graph.successors(this.current).iterator();
         return true;
      }
   }
}
