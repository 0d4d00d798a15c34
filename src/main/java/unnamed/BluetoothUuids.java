/*
 * Compares and parses Bluetooth UUIDs, treating a UUID whose only set bits lie in the 16-bit id
 * slot as a short id.
 */
package unnamed;

import java.util.UUID;

public abstract class BluetoothUuids
{
    public static boolean uuidsEqual(final UUID uuid, final UUID otherUuid) {
        // Full equality applies only when neither side is short; e.g.
        // 0000180d-0000-0000-0000-000000000000 matches 0000180d-0000-1000-8000-00805f9b34fb
        // because both slots hold 180d.
        if ((uuid.getMostSignificantBits() & ~0xFFFF00000000L) != 0x0L || uuid.getLeastSignificantBits() != 0L) {
            if ((otherUuid.getMostSignificantBits() & ~0xFFFF00000000L) != 0x0L || otherUuid.getLeastSignificantBits() != 0L) {
                return uuid.equals(otherUuid);
            }
        }
        // At least one side holds only a 16-bit id: compare just those bits
        return (uuid.getMostSignificantBits() & 0xFFFF00000000L) == (otherUuid.getMostSignificantBits() & 0xFFFF00000000L);
    }
    
    public static UUID parseUuid(final String s) {
        try {
            return UUID.fromString(s);
        }
        catch (final IllegalArgumentException ex) {
            // A short form such as 180D becomes 0000180D-0000-1000-8000-00805F9B34FB; text that is
            // still invalid throws.
            return UUID.fromString("0000" + s + "-0000-1000-8000-00805F9B34FB");
        }
    }
}
