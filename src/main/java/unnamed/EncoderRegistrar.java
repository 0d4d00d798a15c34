/*
 * Registers five component builders for Item, built from ConfigEntry values 1 to 5 in DEFAULT
 * mode, once when the class initializes, after INSTANCE has been created. The encode method always
 * throws, for null and non-null values alike.
 */
package unnamed;

public final class EncoderRegistrar implements Encoder {
    public static final EncoderRegistrar INSTANCE = new EncoderRegistrar();

    static {
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(5, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object msg) {
        if (value == null) {
            EncoderContext context = (EncoderContext) msg;
            throw null;
        }
        throw new ClassCastException();
    }
}
