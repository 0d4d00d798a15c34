/*
 * Immutable-style list over an array, where get indexes the array directly, so an index outside
 * the array throws ArrayIndexOutOfBoundsException. EMPTY wraps a zero-length array.
 */
package unnamed;

public final class SimpleList
        extends BaseList
{
    public static final SimpleList EMPTY;
    public final Object[] array;

    @Override
    public final Object get(int i)
    {
        return array[i];
    }

    static
    {
        EMPTY = new SimpleList(new Object[0], 0);
    }

    public SimpleList(Object aobj[], int i)
    {
        super(aobj.length, i);
        // The array is stored as given, not copied, so later writes to it show through get.
        array = aobj;
    }
}
