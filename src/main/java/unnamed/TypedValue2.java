/*
 * Pairs a ValueType with a Payload; OTHER is a shared instance of type OTHER with no value.
 * Equality needs the same type and then depends on that type's ordinal.
 */
package unnamed;

import java.util.Arrays;

public final class TypedValue2 {
    public static final TypedValue2 OTHER;
    public ValueType type;
    public Payload value;

    static {
        TypedValue2 other = new TypedValue2();
        other.type = ValueType.OTHER;
        OTHER = other;
    }

    @Override
    public final boolean equals(Object ref) {
        if (ref == this) {
            return true;
        }

        if (ref == null) {
            return false;
        }

        if (ref instanceof TypedValue2) {
            TypedValue2 other = (TypedValue2) ref;
            if (this.type != other.type) {
                return false;
            }
            // Ordinal 0 compares values by reference or equals, so a null this.value with a
            // different other.value throws NullPointerException. Ordinal 1 treats any two as
            // equal. Any other ordinal is never equal to a distinct object.
            switch (this.type.ordinal()) {
                case 0:
                    return this.value == other.value ||
                            this.value.equals(other.value);
                case 1:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes type and value together; Arrays.hashCode accepts a null value.
        return Arrays.hashCode(new Object[]{type,
                value});
    }

    @Override
    public final String toString() {
        // The text form is delegated to Formatter.DEFAULT with false.
        return Formatter.DEFAULT.format(this, false);
    }
}
