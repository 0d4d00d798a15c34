/*
 * Integer range from first to last, with a step held by the base class. All empty ranges are equal
 * to each other and hash to -1; non-empty ranges compare by their endpoints. EMPTY is empty
 * because its first value, 1, exceeds its last, 0.
 */
package unnamed;

public final class IntRange extends Range2
{
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof IntRange)
        {
            // The step is not compared, so 1..10 with step 1 equals 1..10 with step 2.
            return this.isEmpty() && ((IntRange)obj).isEmpty() || this.first == ((IntRange)obj).first && last == ((IntRange)obj).last;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // For example, 2..5 hashes to 2*31+5 = 67.
        if (this.isEmpty()) return -1;
        else return this.first * 31 + last;
    }

    @Override
    public final boolean isEmpty()
    {
        // The step plays no part, so 5..3 is empty whatever the step.
        return first > last;
    }

    @Override
    public final String toString()
    {
        return first + ".." + last;
    }

    public IntRange(int first, int last, int step)
    {
        super(first, last, step);
    }
}
