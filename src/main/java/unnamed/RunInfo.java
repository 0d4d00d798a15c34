/*
 * Immutable record of a named range from start to end with an optional index; the three-argument
 * constructor sets index to -1 when none is given.
 */
package unnamed;

public final class RunInfo
{
    public final String name;
    public final int start;
    public final int end;
    public final int index;

    public RunInfo(String runName, int runStart, int runEnd)
    {
        index = -1;
        name = runName;
        start = runStart;
        end = runEnd;
    }

    public RunInfo(String runName, int runStart, int runEnd, int runIndex)
    {
        name = runName;
        start = runStart;
        end = runEnd;
        index = runIndex;
    }
}
