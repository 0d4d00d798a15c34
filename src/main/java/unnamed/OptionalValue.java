/*
 * Base for optional values; getValue returns the held value only for a PresentValue, otherwise
 * null.
 */
package unnamed;

public abstract class OptionalValue {
    public abstract boolean isPresent();

    public Object getValue() {
        if (this instanceof PresentValue) {
            return ((PresentValue) this).value;
        }
        return null;
    }
}
