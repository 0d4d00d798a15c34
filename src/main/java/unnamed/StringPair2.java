/*
 * Immutable pair of two strings, either of which may be null, with value equality, matching hashes
 * and a reflection-built text form.
 */
package unnamed;

import java.util.Arrays;

public final class StringPair2 {
    public final String first;
    public final String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact class, so only another StringPair2 can be equal.
        if (obj == null || !obj.getClass().equals(StringPair2.class)) {
            return false;
        }
        StringPair2 pair = (StringPair2) obj;
        // Identity check first lets two null fields match; a null field with a non-null other
        // compares unequal.
        return (this.first == pair.first || (this.first != null && this.first.equals(pair.first)))
                && (this.second == pair.second || (this.second != null && this.second.equals(pair.second)));
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode treats null elements as 0, so null fields are allowed here.
        return Arrays.hashCode(new Object[]{this.first, this.second});
    }

    @Override
    public String toString() {
        return ToStringHelper.defaultStyle.reflectionToString(this, false);
    }
}
