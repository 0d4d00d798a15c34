/*
 * Abstract test for whether a SourceInfo matches, paired with the Continuation actions to apply to
 * it.
 */
package unnamed;

public abstract class SourceFilter {

  public abstract boolean accepts(SourceInfo source);

  public abstract Continuation[] getActions(SourceInfo source);
}
