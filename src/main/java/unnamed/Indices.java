/*
 * Holds four margins and a padding as plain, mutable ints.
 */
package unnamed;

public final class Indices {
    public int topMargin;

    public int bottomMargin;

    public int leftMargin;

    public int rightMargin;

    public int padding;
}
