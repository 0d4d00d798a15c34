/*
 * Keeps an ordered list of tag and value pairs in two parallel arrays, of which only the first
 * count slots are in use. storeField appends a pair while the instance is mutable, growing both
 * arrays together. equals and hashCode read only those slots, so spare capacity never affects
 * them.
 */
package unnamed;

import java.util.Arrays;

public final class FieldSetLite {
    /**
     * Shared empty instance; it is not mutable, so storeField on it calls
     * ProtoChecks.ensureMutable instead of storing.
     */
    public static final FieldSetLite EMPTY = new FieldSetLite(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] values;
    public boolean mutable;

    public FieldSetLite(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public static FieldSetLite newInstance() {
        return new FieldSetLite(0, new int[8], new Object[8], true);
    }

    public final void storeField(int tag, Object value) {
        if (this.mutable) {
            this.ensureCapacity(this.count + 1);
            this.tags[this.count] = tag;
            this.values[this.count] = value;
            ++this.count;
        } else {
            ProtoChecks.ensureMutable();
        }
    }

    public final void ensureCapacity(int capacity) {
        if (capacity > this.tags.length) {
            // New size is one and a half times count, but at least the requested capacity and at
            // least 8; count 8 with a request for 9 gives 12.
            int newCapacity = this.count / 2 + this.count;
            if (newCapacity < capacity) {
                newCapacity = capacity;
            }

            if (newCapacity < 8) {
                newCapacity = 8;
            }

            this.tags = Arrays.copyOf(this.tags, newCapacity);
            this.values = Arrays.copyOf(this.values, newCapacity);
        }

    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && obj instanceof FieldSetLite) {
            FieldSetLite other = (FieldSetLite)obj;
            if (this.count != other.count) {
                return false;
            } else {
                int[] thisTags = this.tags;
                int[] otherTags = other.tags;

                int i;
                for(i = 0; i < this.count; ++i) {
                    if (thisTags[i] != otherTags[i]) {
                        return false;
                    }
                }

                Object[] thisValues = this.values;
                Object[] otherValues = other.values;

                for(i = 0; i < this.count; ++i) {
                    // Values must be non-null, and pairs are compared by position, so the same
                    // pairs in another order are unequal.
                    if (!thisValues[i].equals(otherValues[i])) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int hash = 17 * 31 + this.count;
        int[] tags = this.tags;

        int tagsHash = 17;
        for(int i = 0; i < this.count; ++i) {
            tagsHash = tagsHash * 31 + tags[i];
        }

        hash = hash * 31 + tagsHash;
        Object[] values = this.values;
        int valuesHash = 17;

        for(int i = 0; i < this.count; ++i) {
            valuesHash = valuesHash * 31 + values[i].hashCode();
        }

        return hash * 31 + valuesHash;
    }
}
