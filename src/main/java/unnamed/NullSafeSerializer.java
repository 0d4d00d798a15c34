/*
 * Registers an EncodedField component with entry 1 and DEFAULT mode when the class loads, and
 * exposes one shared encoder instance.
 */
package unnamed;

public final class NullSafeSerializer implements Encoder
{
    public static final NullSafeSerializer INSTANCE = new NullSafeSerializer();

    static {
        ComponentRegistry.register(ComponentBuilder.create(EncodedField.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
    }

    // this encoder always fails
    @Override
    public final void encode(Object obj, Object serializable) {
        // A null object ends in a NullPointerException from throw null; any other object gets a
        // ClassCastException.
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) serializable;
            throw null;
        }
        throw new ClassCastException();
    }
}
