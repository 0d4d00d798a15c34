/*
 * Holds one Payload2 reference, fixed at construction.
 */
package unnamed;

public final class ValueBox {
    public final Payload2 value;

    public ValueBox(Payload2 value) {
        this.value = value;
    }
}
