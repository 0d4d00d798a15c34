/*
 * Encoder singleton that registers one ComponentType entry with option 1 when its class loads.
 * encode always throws: NullPointerException for a null value, ClassCastException otherwise.
 */
package unnamed;

public final class SingleCastingHandler implements Encoder {
    static {
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
    }

    public static final SingleCastingHandler INSTANCE = new SingleCastingHandler();

    @Override
    public void encode( Object value,  Object context) {
        if (value == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
