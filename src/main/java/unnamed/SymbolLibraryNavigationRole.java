// Library role moved out of SymbolLibrary (androidx navigation graph internals: node lookup and deep-link matching across a graph's children and parent); no app file runs it; kept out of the build.
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Both methods read mainData as a zz3 graph. findInHierarchy also reads groupsOrContext as an nm5,
 * so these fields must hold those types before either method is called.
 */
public final class SymbolLibraryNavigationRole {
    public Object mainData;
    public Object groupsOrContext;

    /**
     * Collects the first non-null match from each child that is not excluded, then compares it
     * against current and, when searchParent allows, a lookup in the parent.
     */
    public wz3 combineResults(final wz3 current, final ha3 request, final boolean searchParent, final xz3 excluded) {
        final zz3 graph = (zz3)this.mainData;
        final ArrayList<wz3> list = new ArrayList<wz3>();
        final Iterator iterator = graph.iterator();
        wz3 childMatch;
        while (true) {
            final a04 nodeIterator = (a04)iterator;
            childMatch = null;
            if (!nodeIterator.hasNext()) {
                break;
            }
            final xz3 node = (xz3)nodeIterator.next();
            // childMatch is reset to null on every pass. So an excluded child, or one whose h
            // returns null, adds nothing to list.
            if (!q03.a(node, excluded)) {
                childMatch = node.h(request);
            }
            if (childMatch != null) {
                list.add(childMatch);
            }
        }
        // The collected matches go through nl0.u. Its result is put into an array with current and
        // the parent result. That array is then passed to ek.h, and nl0.u of that is returned.
        final wz3 bestChildMatch = (wz3)nl0.u(list);
        final zz3 parent = graph.c;
        // When the parent is skipped, childMatch is always null here, because the loop only exits
        // after a null assignment.
        return (wz3)nl0.u(ek.h(new wz3[] { current, bestChildMatch, parent != null && searchParent && !parent.equals(excluded) ? parent.l(request, graph) : childMatch }));
    }

    /**
     * Checks the local nodes first, then recurses into child graphs other than excluded, then
     * climbs to the parent. When expected is given, a match must also share its c with expected's
     * c.
     */
    public xz3 findInHierarchy(final int id, final xz3 excluded, final xz3 expected, final boolean searchChildren) {
        final zz3 graph = (zz3)this.mainData;
        final nm5 nodes = (nm5)this.groupsOrContext;
        xz3 found = (xz3)lv6.a(nodes, id);
        // When expected is given, a local hit counts only if both q03.a checks pass; otherwise it
        // is dropped and the search goes on. When expected is null, any non-null local hit is
        // returned at once.
        if (expected != null) {
            if (q03.a(found, expected) && q03.a(found.c, expected.c)) {
                return found;
            }
            found = null;
        }
        else if (found != null) {
            return found;
        }
        if (searchChildren) {
            final Iterator iterator = ((cs0)d95.a(new b2(nodes, 2))).iterator();
            // Stops at the first child graph that returns a result. A child that is not a zz3, or
            // is the excluded node, leaves found null and the loop moves on. If the iterator runs
            // out, found ends as null.
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                final xz3 child = (xz3)iterator.next();
                if (child instanceof zz3 && !child.equals(excluded)) {
                    // Passes this graph as the excluded node, so the child does not search back up
                    // into it.
                    found = ((zz3)child).g.findInHierarchy(id, graph, expected, true);
                }
                else {
                    found = null;
                }
            } while (found == null);
        }
        // Reached when neither the local lookup nor any child matched, including when
        // searchChildren is false and the local lookup missed. The parent is searched with this
        // graph as its excluded node, and searchChildren is passed through unchanged.
        if (found == null) {
            final zz3 parent = graph.c;
            if (parent != null && !parent.equals(excluded)) {
                return parent.g.findInHierarchy(id, graph, expected, searchChildren);
            }
            return null;
        }
        return found;
    }

}
