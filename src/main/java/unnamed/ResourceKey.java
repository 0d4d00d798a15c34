/*
 * A map key pairing a KeyKind with a value. Only PATH keys compare by value, and hashCode mixes
 * both fields.
 */
package unnamed;

import java.util.Arrays;

public final class ResourceKey {

    public KeyKind kind;

    public FileWriteError value;

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null || !(object instanceof ResourceKey)) {
            return false;
        }
        ResourceKey mapKey = (ResourceKey) object;
        if (this.kind != mapKey.kind) {
            return false;
        }
        // A key whose kind is not PATH equals only itself, through the identity check above, even
        // against a key with the same kind and value.
        switch (this.kind) {
            case PATH:
                // The reference check comes first, so two null values compare equal without
                // calling equals.
                if (this.value != mapKey.value && !this.value.equals(mapKey.value)) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public final int hashCode() {
        // Equal keys share a kind and have equal values, so they get equal hashes.
        return Arrays.hashCode(new Object[]{this.kind, this.value});
    }

    @Override
    public final String toString() {
        return Formatter.INSTANCE.format(this, false);
    }
}
