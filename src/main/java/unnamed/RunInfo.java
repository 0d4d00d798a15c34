package unnamed;

/**
 * Named run between two positions; index defaults to -1 when not given.
 */
public final class RunInfo
{
    public final String name;
    public final int start;
    public final int end;
    public final int index;

    public RunInfo(String s, int i, int j)
    {
        index = -1;
        name = s;
        start = i;
        end = j;
    }

    public RunInfo(String s, int i, int j, int k)
    {
        name = s;
        start = i;
        end = j;
        index = k;
    }
}
