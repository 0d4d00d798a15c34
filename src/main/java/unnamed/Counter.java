/*
 * Holds one static int shared by all code that reads or writes it.
 */
package unnamed;

public abstract class Counter {
    public static int count;
}
