/*
 * Requires, via ByteUtil.checkEqual, that the descriptor's kind equals ClassKind.EXPECTED.
 */
package unnamed;

public abstract class KindValidator {

  public static final ValidationLimit VALIDATOR = new ValidationLimit(6);

  public static final void validate(ValidationContext context, Descriptor maybeContainer) {
      ByteUtil.checkEqual(maybeContainer.getKind(), ClassKind.EXPECTED);
  }
}
