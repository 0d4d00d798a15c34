/*
 * Mutable holder for a ready flag, a count, a limit and a finished flag.
 */
package unnamed;

public final class ScanCounters {
   public boolean ready;
   public int count;
   public int limit;
   public boolean finished;
}
