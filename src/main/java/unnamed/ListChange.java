/*
 * Describes one list update as a type code, two positions and an optional payload. toString names
 * type 1 add, 2 rm, 4 up and 8 mv, and any other code ??.
 */
package unnamed;

public final class ListChange {
    public int type;
    public int fromPos;
    public int toPos;
    public Object payload;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListChange)) {
            return false;
        }
        ListChange change = (ListChange) o;
        if (this.type != change.type) {
            return false;
        }
        // A move of exactly one step equals the same move reversed: type 8 from 3 to 4 equals type
        // 8 from 4 to 3. Payloads aren't compared in that case.
        if (this.type == 8 && Math.abs(this.toPos - this.fromPos) == 1 && this.toPos == change.fromPos && this.fromPos == change.toPos) {
            return true;
        }
        if (this.toPos != change.toPos) {
            return false;
        }
        if (this.fromPos != change.fromPos) {
            return false;
        }
        // In every other case the payloads must both be null or be equal by equals.
        if (this.payload != null) {
            if (this.payload.equals(change.payload)) {
                return true;
            }
        } else if (change.payload == null) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Payload is left out of the hash, so changes that differ only by payload collide.
        return (this.type * 31 + this.fromPos) * 31 + this.toPos;
    }

    @Override
    public final String toString() {
        String typeName;
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("[");
        switch (this.type) {
            case 1:
                typeName = "add";
                break;
            case 2:
                typeName = "rm";
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            default:
                typeName = "??";
                break;
            case 4:
                typeName = "up";
                break;
            case 8:
                typeName = "mv";
                break;
        }
        sb.append(typeName);
        // fromPos is printed under s: and toPos under c:.
        sb.append(",s:").append(this.fromPos);
        sb.append("c:").append(this.toPos);
        sb.append(",p:").append(this.payload);
        sb.append("]");
        return sb.toString();
    }
}
