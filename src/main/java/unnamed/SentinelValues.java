/*
 * Offers two marker handlers and a helper that wraps a value in a StateHolder, storing
 * NullMarker.INSTANCE in place of null.
 */
package unnamed;

public abstract class SentinelValues {
    public static final TextMatchHandler NONE = new TextMatchHandler("NONE", 1);
    public static final TextMatchHandler PENDING = new TextMatchHandler("PENDING", 1);

    public static final StateHolder wrapNullable(Object value) {
        if (value == null) {
            value = NullMarker.INSTANCE;
        }

        return new StateHolder(value);
    }
}
