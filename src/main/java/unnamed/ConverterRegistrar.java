/*
 * Registers four ProtoField components, tagged 1 to 4 and all using IntEncoding.DEFAULT, with
 * ComponentRegistry. The static block runs once, when the class is first initialized, for example
 * on first access to INSTANCE.
 */
package unnamed;

public final class ConverterRegistrar implements Encoder {
    public static final ConverterRegistrar INSTANCE = new ConverterRegistrar();

    static {
        ComponentRegistry.register(ComponentBuilder.create(ProtoField.class, new ProtoFieldImpl(1, IntEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ProtoField.class, new ProtoFieldImpl(2, IntEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ProtoField.class, new ProtoFieldImpl(3, IntEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ProtoField.class, new ProtoFieldImpl(4, IntEncoding.DEFAULT)));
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
