/*
 * Value object identified by a single ValueKey, with equality, hashing and printing built on that
 * key.
 */
package unnamed;

import java.util.Arrays;

public final class KeyedValue extends BaseValue {

    public final ValueKey key;

    public KeyedValue(ValueKey key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            // An exact class match is required, so subclass instances never equal a KeyedValue.
            if (obj == null || !obj.getClass().equals(KeyedValue.class)) {
                return false;
            }
            ValueKey otherKey = ((KeyedValue) obj).key;
            ValueKey ownKey = this.key;
            if (ownKey != otherKey) {
                if (!ownKey.equals(otherKey)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the superclass hash with the key's array hash, which is 31 plus key.hashCode(),
        // or 31 for a null key.
        int hashCode = Arrays.hashCode(new Object[]{this.key});
        return super.hashCode() * 31 + hashCode;
    }

    @Override
    public final String toString() {
        return ObjectPrinter.DEFAULT.format(this, false);
    }
}
