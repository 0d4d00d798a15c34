/*
 * Predicate that is true for a string not among a collection's names; both mode values run the
 * same test.
 */
package unnamed;

public final class NotInSetPredicate implements Predicate2
{
    public final int mode;
    public final NameCollection set;

    public NotInSetPredicate(NameCollection set1, int mode)
    {
        this.mode = mode;
        set = set1;
    }

    @Override
    public final Object invoke(Object obj)
    {
        int mode = this.mode;
        NameCollection set1 = set;
        String s = (String)obj;
        boolean flag;
        switch (mode)
        {
        default:
            flag = set1.getNames().contains(s);
            break;

        case 0:
            flag = set1.getNames().contains(s);
            break;
        }
        // XOR with true negates the membership result, which is boxed because invoke returns
        // Object.
        return Boolean.valueOf(flag ^ true);
    }
}
