/*
 * Holds two untyped values in final fields set once by the constructor.
 */
package unnamed;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object firstValue, Object secondValue) {
        this.first = firstValue;
        this.second = secondValue;
    }
}
