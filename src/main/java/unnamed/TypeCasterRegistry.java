/*
 * An Encoder that always throws. encode raises a NullPointerException for null (throw null) and a
 * ClassCastException for anything else. When the class initializes, four components for Item are
 * registered, with config numbers 1 to 4 in DEFAULT mode.
 */
package unnamed;

/**
 * Encoder that accepts no value: it always throws.
 */
public final class TypeCasterRegistry implements Encoder {
    public static final TypeCasterRegistry INSTANCE = new TypeCasterRegistry();

    @Override
    public final void encode(Object obj, Object objectEncoderContext) {
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) objectEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Runs once, at class initialization, for example on first access to INSTANCE.
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT)));
    }
}
