/*
 * Holds one reference, fixed at construction and never reassigned.
 */
package unnamed;

public final class ValueHolder2<T> {

    public final T value;

    public ValueHolder2(T value) {
        this.value = value;
    }
}
