/*
 * Mutable holder for a string together with a length and a position, all public.
 */
package unnamed;

public final class TextSpan {
    public String text;
    public int length;
    public int position;
}
