/*
 * Abstract holder of a DEFAULT_INDEX constant, set to 0 when the class initializes.
 */
package unnamed;

public abstract class ThreadLocalHolder {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        new ThreadLocal<>();
    }
}
