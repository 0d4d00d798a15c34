/*
 * Value tagged by an ItemScope type that decides which of two payload fields counts: valueA for
 * ordinal 0, valueB for ordinal 1 and neither for ordinal 2. equals and hashCode both follow that
 * choice. OTHER is a shared instance of type ItemScope.OTHER with no payload.
 */
package unnamed;

import java.util.Arrays;

public final class ObjectValue {
    public static final ObjectValue OTHER;
    public ItemScope type;
    public PayloadA valueA;
    public PayloadB valueB;

    static {
        ItemScope itemScope = ItemScope.OTHER;
        ObjectValue objectValue = new ObjectValue();
        objectValue.type = itemScope;
        OTHER = objectValue;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ObjectValue)) {
            return false;
        }
        ObjectValue objectValue = (ObjectValue) o;
        ItemScope itemScope = this.type;
        // Values with different types are never equal, whatever their payloads hold.
        if (itemScope != objectValue.type) {
            return false;
        }
        switch (itemScope.ordinal()) {
            case 0:
                PayloadA payloadA = this.valueA;
                PayloadA otherPayloadA = objectValue.valueA;
                // Reference equality covers the case where both payloads are null; a null payload
                // here against a non-null one makes the values unequal.
                if (payloadA == otherPayloadA) {
                    break;
                } else {
                    if (payloadA == null || !payloadA.equals(otherPayloadA)) {
                        return false;
                    }
                    break;
                }
            case 1:
                PayloadB payloadB = this.valueB;
                PayloadB otherPayloadB = objectValue.valueB;
                if (payloadB == otherPayloadB) {
                    break;
                } else {
                    if (payloadB == null || !payloadB.equals(otherPayloadB)) {
                        return false;
                    }
                    break;
                }
            // Ordinal 2 carries no payload, so matching types alone make two values equal. A type
            // with a higher ordinal is equal only to the same instance.
            case 2:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes only the payload that the type selects, matching equals.
        int ordinal = this.type == null ? -1 : this.type.ordinal();
        // For example, two values of ordinal 0 with equal valueA but different valueB are equal
        // and, since valueB is left out, also hash alike.
        Object payload = ordinal == 0 ? this.valueA : ordinal == 1 ? this.valueB : null;
        return Arrays.hashCode(new Object[]{this.type, payload});
    }

    @Override
    public final String toString() {
        return TextPrinter.DEFAULT.print(this, false);
    }
}
