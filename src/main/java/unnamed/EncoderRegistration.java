/*
 * A singleton Encoder whose class initializer registers five ComponentType builders with
 * ComponentRegistry, numbered 1 to 5, all with CreationPolicy.DEFAULT.
 */
package unnamed;

public final class EncoderRegistration implements Encoder {
    public static final EncoderRegistration INSTANCE;

    static {
        EncoderRegistration encoder = new EncoderRegistration();
        INSTANCE = encoder;
        // These registrations run once, when the class is first initialized, for example on the
        // first read of INSTANCE.
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object encodeWriter, Object p) {
        if (encodeWriter == null) {
            EncodeWriter writer = (EncodeWriter) p;
            throw null;
        }
        throw new ClassCastException();
    }
}
