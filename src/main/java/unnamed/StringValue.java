/*
 * Wraps a possibly null string and compares instances by that string through EqualityUtils.equal.
 * EMPTY wraps null. The hash comes from a one-element array, so a null value hashes to 31 and
 * never fails.
 */
package unnamed;

import java.util.Arrays;

public final class StringValue implements ValueEquality {
    public static final StringValue EMPTY = new StringValue((String) null);
    public final String value;

    public StringValue(String str) {
        this.value = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StringValue)) {
            return false;
        }
        return EqualityUtils.equal(this.value, ((StringValue) obj).value);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.value});
    }
}
