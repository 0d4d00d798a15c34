package unnamed;

/**
 * Holds a pair of related values.
 *
 */
public final class ServicePair {
  public final FirstItem first;
  public final Predicate2 second;

  /**
   * Either value is stored as given, and null is accepted.
   */
  public ServicePair(FirstItem first, Predicate2 second) {
    this.first = first;
    this.second = second;
  }
}
