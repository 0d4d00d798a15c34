/*
 * Registers two ProtoTag components at class load, built from ProtoTagConfig values that differ
 * only in their first argument, 1 and 2, both with ProtoEncoding.DEFAULT; INSTANCE is the shared
 * encoder.
 */
package unnamed;

public final class EncoderRegistrar3 implements Encoder {
    public static final EncoderRegistrar3 INSTANCE = new EncoderRegistrar3();

    static {
        ComponentRegistry.register(ComponentBuilder.create(ProtoTag.class, new ProtoTagConfig(1, ProtoEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ProtoTag.class, new ProtoTagConfig(2, ProtoEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
