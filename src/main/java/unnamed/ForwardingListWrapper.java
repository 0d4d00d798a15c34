/*
 * List wrapper that passes listIterator calls, with their start index, straight to the wrapped
 * delegate list.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class ForwardingListWrapper extends ForwardingList {

    public ForwardingListWrapper(List delegate) {
        super(delegate);
    }

    @Override
    public final ListIterator listIterator(int i) {
        return ((List)delegate).listIterator(i);
    }

}
