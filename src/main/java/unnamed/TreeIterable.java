/*
 * Iterable that walks a Guava TreeTraverser from a fixed root, with kind choosing the order: 0
 * gives pre-order, 1 gives post-order, and any other value gives a TreeIterator. Each iterator()
 * call builds a fresh iterator, so the same iterable can be traversed repeatedly.
 */
package unnamed;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;

import java.util.Iterator;

/**
 * An Iterable over the nodes of a tree structure.
 */
public final class TreeIterable extends FluentIterable {

    public final int kind;

    public final Object root;

    public final TreeTraverser traverser;

    public TreeIterable(TreeTraverser traverser, Object root, int kind) {
        super();
        this.kind = kind;
        this.root = root;
        this.traverser = traverser;
    }



    @Override
    public final Iterator iterator() {

        TreeTraverser traverser = this.traverser;
        Object root = this.root;
        switch(this.kind) {
            case 0:
                return traverser.preOrderIterator(root);
            case 1:
                return traverser.postOrderIterator(root);
            default:
                return new TreeIterator(traverser, root);
        }
    }

}
