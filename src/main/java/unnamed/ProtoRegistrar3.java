/*
 * Shared singleton Encoder. Loading the class builds six maps keyed by Item.class, each holding a
 * ConfigEntry numbered 1 to 6 in DEFAULT mode, and passes each one to
 * ComponentRegistry.unmodifiableCopy.
 */
package unnamed;

public final class ProtoRegistrar3 implements Encoder {
    public static final ProtoRegistrar3 INSTANCE = new ProtoRegistrar3();

    static {
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(5, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(Item.class, new ConfigEntry(6, EncodeMode.DEFAULT)));
    }

    // No value type is supported: always fails.
    @Override
    public final void encode(Object value, Object context) {
        // A null value ends in throw null, which Java raises as NullPointerException; any other
        // value gets a ClassCastException.
        if (value == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
