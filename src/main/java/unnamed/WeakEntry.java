/*
 * An entry whose key, hash and queue go to ReferenceBase, while its value is read through a
 * replaceable, volatile EntryValueReference.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public class WeakEntry extends ReferenceBase implements ValueHoldingEntry {

    public volatile EntryValueReference valueReference = com.google.common.collect.i1.j;

    @Override
    public final EntryValueReference getValueReference() {
        return valueReference;
    }

    @Override
    public final Object getValue() {
        return valueReference.get();
    }

    public WeakEntry(int hash, Object key, ReferenceQueue queue) {
        super(hash, key, queue);
    }

}
