/*
 * Registers three encoding configurations for Item, numbered 1, 2 and 3 and all in default mode,
 * when the class loads, and exposes one shared instance.
 */
package unnamed;

public final class ProtoRegistrar implements Encoder {
    public static final ProtoRegistrar INSTANCE;

    static {
        INSTANCE = new ProtoRegistrar();
        ConfigRegistry.register(ClassMapHelper.mapOf(Item.class, new EncodingConfig(1, EncodeMode.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.mapOf(Item.class, new EncodingConfig(2, EncodeMode.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.mapOf(Item.class, new EncodingConfig(3, EncodeMode.DEFAULT)));
    }

    @Override
    public final void accept(final Object client, final Object encodingContext) {
        if (client == null) {
            final EncodingContext context = (EncodingContext) encodingContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
