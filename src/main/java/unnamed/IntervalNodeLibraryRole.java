// Library role moved out of IntervalNode (interval-list node splitting over time/unit bounds); no app code calls it.
package unnamed;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import com.quabevel.mobilesheetsfree.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a half-open range from a singly linked list of interval nodes. Each method recurses to
 * the end of the list first and rebuilds the links on the way back; the two differ only in the
 * bound type they read.
 */
final class IntervalNodeLibraryRole {
   /**
    * The next node of the list, or null at its end; both methods overwrite it with the trimmed
    * rest.
    */
   public Object next;
   public int cursor;
   /**
    * Holds the node's bounds as TimeBound or UnitBound, depending on the method used; trimming
    * stores rangeStart or rangeEnd itself, so bound objects are shared between nodes.
    */
   public Object startBound;
   public Object endBound;

   // Cuts the range [rangeStart, rangeEnd) out of the node list, trimming or splitting nodes that overlap it.
   public static IntervalNode insertSegment(IntervalNode node, TimeBound rangeStart, TimeBound rangeEnd) {
      // An empty list stays empty. rangeStart must be non-null, since its value is read for every
      // node, and recursion depth equals the list length.
      if(node == null) {
         return null;
      } else {
         // The rest of the list is cut first, so each node is relinked to its already trimmed
         // successor.
         IntervalNode rest = insertSegment((IntervalNode)node.next, rangeStart, rangeEnd);
         node.next = rest;
         int start = ((TimeBound)node.startBound).value;
         TimeBound oldEnd = (TimeBound)node.endBound;
         int end = oldEnd.value;
         int from = rangeStart.value;
         int to;
         if(rangeEnd == null) {
            // A null rangeEnd means the cut runs to the end, so any later part of a node is
            // removed.
            to = Integer.MAX_VALUE;
         } else {
            to = rangeEnd.value;
         }

         // Non-overlapping nodes are kept; a node fully covered is dropped by returning its
         // successor.
         if(from >= end || to <= start) {
            // Bounds are half-open: node [0,10) and cut [10,20) touch but do not overlap, so the
            // node is kept whole.
            return node;
         } else if(from <= start) {
            if(to >= end) {
               return rest;
            }
            // Reached only with a non-null rangeEnd, because a null end makes to Integer.MAX_VALUE
            // and takes the branch above; node [0,10) cut by [-5,4) becomes [4,10).
            node.startBound = rangeEnd;
            return node;
         } else if(to >= end) {
            // Only the back was covered: node [0,10) cut by [6,20) becomes [0,6).
            node.endBound = rangeStart;
            return node;
         } else {
            // A cut inside the node splits it: the node keeps [start, rangeStart) and a copy
            // covers [rangeEnd, oldEnd). Example: [0,10) cut by [3,5) leaves [0,3) and [5,10).
            IntervalNode tail = new IntervalNode();
            tail.startBound = rangeEnd;
            tail.endBound = oldEnd;
            // items, name and cursor are copied by reference, so both halves share the same items
            // object.
            tail.items = (TimeBound)node.items;
            tail.name = (String)node.name;
            tail.cursor = node.cursor;
            tail.next = rest;
            node.endBound = rangeStart;
            node.next = tail;
            return node;
         }
      }
   }

   // Same as insertSegment, for nodes bounded by UnitBound values.
   public static IntervalNode insertSegmentUnit(IntervalNode node, UnitBound rangeStart, UnitBound rangeEnd) {
      if(node == null) {
         return null;
      } else {
         IntervalNode rest = insertSegmentUnit((IntervalNode)node.next, rangeStart, rangeEnd);
         node.next = rest;
         int start = ((UnitBound)node.startBound).value;
         UnitBound oldEnd = (UnitBound)node.endBound;
         int end = oldEnd.value;
         int from = rangeStart.value;
         int to;
         if(rangeEnd == null) {
            to = Integer.MAX_VALUE;
         } else {
            to = rangeEnd.value;
         }

         if(from >= end || to <= start) {
            return node;
         } else if(from <= start) {
            if(to >= end) {
               return rest;
            }
            node.startBound = rangeEnd;
            return node;
         } else if(to >= end) {
            node.endBound = rangeStart;
            return node;
         } else {
            IntervalNode tail = new IntervalNode();
            tail.startBound = rangeEnd;
            tail.endBound = oldEnd;
            tail.items = (UnitBound)node.items;
            tail.name = (String)node.name;
            tail.cursor = node.cursor;
            tail.next = rest;
            node.endBound = rangeStart;
            node.next = tail;
            return node;
         }
      }
   }

}
