/*
 * Immutable int key: two keys are equal exactly when their mValue fields match, and hashCode
 * agrees with that.
 */
package unnamed;

import java.util.Objects;

import java.util.Arrays;

public final class CacheKey {
    public final int mValue;

    public CacheKey(int value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==CacheKey.this) {
            return true;
        }
        else if(!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey that = (CacheKey)obj;
        return mValue==that.mValue && Objects.equals(null, null) && Objects.equals(null, null);
    }

    @Override
    public int hashCode() {
        // Hashes mValue together with fixed constants, so keys with equal mValue always get equal
        // hash codes.
        return Arrays.hashCode(new Object[] {
            mValue,
            false,
            null,
            null,
        });
    }
}
