// Stands in for the AirTurn SDK's pedal feature type (the SDK is not served): a feature is its bit number in the pedal's feature bit field.
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class SheetKey {
    public final int bit;

    public SheetKey(int bit) {
        this.bit = bit;
    }

    /**
     * One feature for each set bit; bit i of byte j is feature j * 8 + i.
     */
    public static Set<SheetKey> fromBitField(byte[] bytes) {
        HashSet<SheetKey> features = new HashSet<>();
        for (int j = 0; j < bytes.length; j++) {
            for (int i = 0; i < 8; i++) {
                if ((bytes[j] & (1 << i)) != 0) {
                    features.add(new SheetKey(j * 8 + i));
                }
            }
        }
        return features;
    }

    public static Set<SheetKey> setOf(SheetKey[] keys) {
        HashSet<SheetKey> set = new HashSet<>();
        for (SheetKey key : keys) {
            set.add(key);
        }
        return set;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SheetKey && ((SheetKey) obj).bit == bit;
    }

    @Override
    public int hashCode() {
        return bit;
    }
}
