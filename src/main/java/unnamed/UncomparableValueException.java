package unnamed;

/**
 * Thrown when a value cannot be compared.
 *
 */
public final class UncomparableValueException extends ClassCastException {
  /** The value that could not be compared. */
  public final Object value;

  public UncomparableValueException(Object value) {
    // The message is built through StringUtils.concat with the value passed before the prefix
    // text.
    super(StringUtils.concat(value, "Cannot compare value: "));
    this.value = value;
  }
}
