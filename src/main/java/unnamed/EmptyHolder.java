/*
 * Holds a mutable static current Token and a shared EMPTY token built from three nulls.
 */
package unnamed;

public abstract class EmptyHolder {

    public static Token current;

    public static final Token EMPTY = new Token(null, null, null);
}
