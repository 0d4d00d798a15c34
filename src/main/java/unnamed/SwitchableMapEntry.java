/*
 * Map entry wrapper that forwards to one fixed entry, with kind deciding how writes behave. Kind 0
 * type-checks the new value against the entry's Class key. Kind 1, also made by the one-argument
 * constructor, refuses writes. Kind 2 rejects null values and compares with standardEquals.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingMapEntry;
import com.google.common.collect.MutableClassToInstanceMap;

import java.util.Map;

public final class SwitchableMapEntry extends ForwardingMapEntry {

    public final int kind;

    public final Map.Entry entry;

    @Override
    public final Map.Entry delegate() {
        switch (this.kind) {
            case 0:
                return this.entry;
            case 1:
                return this.entry;
            default:
                return this.entry;
        }
    }

    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            case 2:
                return standardEquals(obj);
            default:
                return super.equals(obj);
        }
    }

    @Override
    public final Object setValue(Object obj) {
        Object obj2;
        switch (this.kind) {
            case 0:
                // Throws ClassCastException when the value is not an instance of the key's class,
                // before the underlying entry changes.
                MutableClassToInstanceMap.cast((Class) getKey(), obj);
                obj2 = super.setValue(obj);
                break;
            case 1:
                throw new UnsupportedOperationException();
            default:
                obj2 = super.setValue(Preconditions.checkNotNull(obj));
                break;
        }
        return obj2;
    }

    public SwitchableMapEntry(Map.Entry entry) {
        this.kind = 1;
        // Only this constructor null-checks the wrapped entry.
        this.entry = Preconditions.checkNotNull(entry);
    }

    public SwitchableMapEntry(Map.Entry entry, int i) {
        this.kind = i;
        this.entry = entry;
    }
}
