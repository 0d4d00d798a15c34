/*
 * Loading the class creates INSTANCE and registers one Item component builder with config entry 1.
 * encode never returns normally: it throws NullPointerException via throw null for a null encoder
 * and ClassCastException otherwise.
 */
package unnamed;

public final class EncoderRegistrar22 implements Encoder {
    public static final EncoderRegistrar22 INSTANCE = new EncoderRegistrar22();

    @Override
    public final void encode(Object encoder, Object writer) {
        if (encoder == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        ComponentBuilder<Item> componentBuilder = ComponentBuilder.of(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT));
        ComponentRegistry.register(componentBuilder);
    }
}
