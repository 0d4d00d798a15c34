/*
 * Guava AbstractIterator whose behaviour is chosen by kind, with source and state cast differently
 * for each kind. Kind 0 yields permutations. Kind 1 yields distinct keys, kind 2 yields graph
 * endpoint pairs, kind 3 yields filtered multimap groups, kind 4 yields predicate matches and kind
 * 5 yields keys of entries with a given value. Any other kind walks a tree in post-order. The
 * generic constructor accepts any kind, so its caller must pass a matching source and iterator.
 */
package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.TreeTraverser;
import com.google.common.graph.EndpointPair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ComputingIterator
  extends AbstractIterator
{
  public final int kind;
  public final Object source;
  public Object state;

  public ComputingIterator(List list, Comparator comparator)
  {
	  this.kind = 0;
	    // The list is copied so permuting never changes the caller's list.
	    this.state = Lists.newArrayList(list);
	    this.source = comparator;
  }

  public ComputingIterator(TreeTraverser traverser, Object root)
  {
	  this.kind = 6;
	    this.source = traverser;
	    ArrayDeque deque = new ArrayDeque();
	    this.state = deque;
	    // The traversal starts with one frame for the root that holds an iterator over its
	    // children.
	    deque.addLast(new TraversalFrame(traverser.children(root).iterator(), root));
  }

  public ComputingIterator(Iterator iterator, int kind, Object source)
  {
	  this.kind = kind;
	    this.state = iterator;
	    this.source = source;
  }

  public ComputingIterator(MapEntrySet entrySet)
  {
	  this.kind = 3;
	    this.source = entrySet;
	    // State iterates the grouped key-to-values view of the multimap held by the entry set.
	    this.state = ((fx1)((MultimapHolder)entrySet.view).multimap).a.asMap().entrySet().iterator();
  }

  public ComputingIterator(ValueFilter filter, Iterator iterator)
  {
	  this.kind = 5;
	    this.state = iterator;
	    this.source = filter;
  }

  @Override
  public final Object computeNext()
  {
	  switch (this.kind) {
      default:
        // post-order traversal of the tree
        while (!((ArrayDeque)this.state).isEmpty())
        {
          // A frame whose children are used up emits its node, so each node follows all its
          // descendants; root A with children B, C yields B, C, A.
          TraversalFrame frame = (TraversalFrame)((ArrayDeque)this.state).getLast();
          if (!frame.iterator.hasNext())
          {
            ((ArrayDeque)this.state).removeLast();
            return frame.node;
          }
          Object child = frame.iterator.next();
          ((ArrayDeque)this.state).addLast(new TraversalFrame(((TreeTraverser)this.source).children(child).iterator(), child));
        }
        return endOfData();
      case 5:
          while (((Iterator)this.state).hasNext())
          {
              Map.Entry entry = (Map.Entry)((Iterator)this.state).next();
              // The filter value is the receiver of equals, so it must not be null; null entry
              // values simply never match.
              if (((ValueFilter)this.source).value.equals(entry.getValue())) {
                  return entry.getKey();
              }
          }
          return endOfData();
      case 0:
          // permutations in lexicographic order of the comparator
          ArrayList list = (ArrayList)this.state;
          if (list != null)
          {
              // The current arrangement is captured before the list is advanced to the next one.
              ImmutableList result = ImmutableList.copyOf((ArrayList)this.state);
              Comparator comparator = (Comparator)this.source;
              Objects.requireNonNull((ArrayList)this.state);
              // Finds the rightmost i with list[i] < list[i+1]; for [1,3,2] that is i = 0.
              int i = ((ArrayList)this.state).size() - 2;
              while (i >= 0)
              {
                  if (comparator.compare(((ArrayList)this.state).get(i), ((ArrayList)this.state).get(i + 1)) < 0)
                  {
                      break;
                  }
                  i -= 1;
              }
              // i of -1 means the list is in descending order, the last permutation; null state
              // ends iteration on the following call.
              if (i != -1)
              {
                  Objects.requireNonNull((ArrayList)this.state);
                  Objects.requireNonNull((ArrayList)this.state);
                  Object pivot = ((ArrayList)this.state).get(i);
                  int j = ((ArrayList)this.state).size() - 1;
                  // Swaps the pivot with the rightmost larger element and reverses the suffix:
                  // [1,3,2] becomes [2,3,1] and then [2,1,3].
                  while (j > i)
                  {
                      if (comparator.compare(pivot, ((ArrayList)this.state).get(j)) < 0)
                      {
                          Collections.swap((ArrayList)this.state, i, j);
                          j = ((ArrayList)this.state).size();
                          Collections.reverse(((ArrayList)this.state).subList(i + 1, j));
                          return result;
                      }
                      j -= 1;
                  }
                  // Unreachable because list[i+1] is already larger than the pivot.
                  Log2.throwAssertion("this statement should be unreachable");
                  return null;
              }
              this.state = null;
              return result;
          }
          return (List) this.endOfData();
      case 4:
          while (((Iterator)this.state).hasNext())
          {
              Object candidate = ((Iterator)this.state).next();
              if (((Predicate)this.source).apply(candidate)) {
                  return candidate;
              }
          }
          return endOfData();
      case 3:
          while (((Iterator)this.state).hasNext())
          {
              Map.Entry mapEntry = (Map.Entry)((Iterator)this.state).next();
              Object key = mapEntry.getKey();
              // Only this key's values accepted by ValuePredicate are kept; a key with none left
              // is skipped.
              Collection filtered = fx1.b((Collection)mapEntry.getValue(), new ValuePredicate((fx1)((MultimapHolder)((MapEntrySet)this.source).view).multimap, key));
              if (!filtered.isEmpty()) {
                  return Maps.immutableEntry(key, filtered);
              }
          }
          return (Map.Entry) endOfData();
      case 2:
          while (((Iterator)this.state).hasNext())
          {
              EndpointPair endpointPair = (EndpointPair)((Iterator)this.state).next();
              // Pairs with different endpoints always pass, but only one self-loop passes across
              // all iterators that share the AtomicBoolean.
              if (!endpointPair.nodeU().equals(endpointPair.nodeV()) || !((AtomicBoolean)this.source).getAndSet(true)) {
                  return endpointPair;
              }
          }
          return (EndpointPair) endOfData();
      case 1:
          while (((Iterator)this.state).hasNext())
          {
              KeyedEntry item = (KeyedEntry)((Iterator)this.state).next();
              // The HashSet is the shared source, so a key already returned, by this or another
              // iterator using the set, is skipped.
              if (((HashSet)this.source).add(item.key)) {
                  return item.key;
              }
          }
        return endOfData();
	  }
  }
}
