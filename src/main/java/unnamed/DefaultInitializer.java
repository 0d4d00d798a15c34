/*
 * Rejects a null context at construction and adds nothing else to ProtoBaseClass.
 */
package unnamed;

import java.util.Objects;

public final class DefaultInitializer extends ProtoBaseClass {
    public DefaultInitializer(ProtoContext context) {
        super();
        Objects.requireNonNull(context);
    }
}
