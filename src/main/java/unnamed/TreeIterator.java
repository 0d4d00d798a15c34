/*
 * Walks a tree breadth-first by keeping a queue of pending nodes. Each next call removes the head
 * and appends its children, so every node of one depth comes out before any node of the next
 * depth.
 */
package unnamed;

import com.google.common.collect.Iterables;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.TreeTraverser;
import com.google.common.collect.UnmodifiableIterator;

import java.util.ArrayDeque;

/**
 * Iterates over a tree in breadth-first fashion.
 */
public final class TreeIterator<T> extends UnmodifiableIterator<T> implements PeekingIterator<T> {
  public final TreeTraverser<T> traverser;

  public final ArrayDeque<T> queue = new ArrayDeque<>();

  public TreeIterator(TreeTraverser<T> traverser, T root) {
    this.traverser = traverser;
    queue.add(root);
  }

  @Override
  public final boolean hasNext() {
    return !queue.isEmpty();
  }

  @Override
  public final T next() {
    T result = queue.remove();
    Iterables.addAll(queue, traverser.children(result));
    return result;
  }

  @Override
  public final T peek() {
    // On an empty queue, both peek and next throw NoSuchElementException.
    return queue.element();
  }
}
