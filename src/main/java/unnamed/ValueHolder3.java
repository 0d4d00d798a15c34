/*
 * Wraps one object in a final field set by the constructor.
 */
package unnamed;

public final class ValueHolder3 {
  public final Object value;

  public ValueHolder3(Object value) {
    this.value = value;
  }
}
