/*
 * Passes the given string straight to the Utf8Exceptions constructor.
 */
package unnamed;

public final class StringBackedNode extends Utf8Exceptions
{
    public StringBackedNode(String str)
    {
        super(str);
    }
}
