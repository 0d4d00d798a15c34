/*
 * Provides a single shared Encoder instance; loading the class builds three component
 * registrations with option indices 1, 2 and 3, each with the default creation policy.
 */
package unnamed;

public final class EncoderConfigurator implements Encoder {
    public static final EncoderConfigurator INSTANCE = new EncoderConfigurator();

    static {
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.withProperty(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.withProperty(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.withProperty(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }
}
