/*
 * Plain mutable holder pairing a LazyLogger descriptor with an Object array of values.
 */
package unnamed;

public final class ArgumentHolder {

    public LazyLogger descriptor;
    public Object[] values;
}
