/*
 * Returns o unchanged unless it is a yo0, whose field a goes through bu7.a.
 */
package unnamed;

public abstract class ObjectUnwrapper {
    public static final Object unwrap(final Object o) {
        if (o instanceof yo0) {
            return bu7.a(((yo0) o).a);
        }
        return o;
    }
}
