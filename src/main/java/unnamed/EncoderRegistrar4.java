/*
 * Holds a shared Encoder instance, and loading this class registers ten Item component builders,
 * one for each config entry from 1 to 10, all in the default encode mode.
 */
package unnamed;

public final class EncoderRegistrar4 implements Encoder {
    /**
     * Static fields and the static block run in source order, so INSTANCE exists before any
     * registration happens.
     */
    public static final EncoderRegistrar4 INSTANCE = new EncoderRegistrar4();

    /**
     * This method never returns normally. A null encoder casts writer, which fails with
     * ClassCastException if writer is not an EncodeWriter, and otherwise throws
     * NullPointerException through throw null. Any non-null encoder gets ClassCastException.
     */
    @Override
    public final void encode(Object encoder, Object writer) {
        if (encoder == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // The registrations happen once per class load, in ascending entry order, and a new entry
        // needs its own of/register pair here.
        ComponentBuilder<Item> componentBuilder = ComponentBuilder.of(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder);

        ComponentBuilder<Item> componentBuilder2 = ComponentBuilder.of(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder2);

        ComponentBuilder<Item> componentBuilder3 = ComponentBuilder.of(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder3);

        ComponentBuilder<Item> componentBuilder4 = ComponentBuilder.of(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder4);

        ComponentBuilder<Item> componentBuilder5 = ComponentBuilder.of(Item.class, new ConfigEntry(5, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder5);

        ComponentBuilder<Item> componentBuilder6 = ComponentBuilder.of(Item.class, new ConfigEntry(6, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder6);

        ComponentBuilder<Item> componentBuilder7 = ComponentBuilder.of(Item.class, new ConfigEntry(7, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder7);

        ComponentBuilder<Item> componentBuilder8 = ComponentBuilder.of(Item.class, new ConfigEntry(8, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder8);

        ComponentBuilder<Item> componentBuilder9 = ComponentBuilder.of(Item.class, new ConfigEntry(9, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder9);

        ComponentBuilder<Item> componentBuilder10 = ComponentBuilder.of(Item.class, new ConfigEntry(10, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder10);
    }
}
