/*
 * Holds one shared static ObjectPool2, built with the argument 8.
 */
package unnamed;

public abstract class PoolHolder {
    public static final ObjectPool2 pool = new ObjectPool2(8);
}
