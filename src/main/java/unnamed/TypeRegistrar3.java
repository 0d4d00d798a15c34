/*
 * Registers twelve ComponentType builders when the class is initialized, using the options
 * numbered 1 to 12 with CreationPolicy.DEFAULT, in that order. It also provides a shared Encoder
 * instance whose encode rejects every value.
 */
package unnamed;

/**
 * Encoder whose encode method never completes normally.
 */
public final class TypeRegistrar3 implements Encoder {
    public static final TypeRegistrar3 INSTANCE = new TypeRegistrar3();

    static {
        // Runs after INSTANCE is created, since static initializers execute in textual order.
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(6, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(7, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(8, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(9, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(10, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(11, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(12, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // A null value throws NullPointerException through throw null, but only after context is
        // cast to EncoderContext, so a context of another type throws ClassCastException instead.
        if (value == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        // Any non-null value throws ClassCastException with no message.
        throw new ClassCastException();
    }
}
