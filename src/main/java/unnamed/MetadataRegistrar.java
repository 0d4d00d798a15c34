/*
 * Singleton Encoder whose class initialisation registers three ComponentType builders, with
 * options 1, 2 and 3 and the default creation policy, once, when the class is first used.
 */
package unnamed;

public final class MetadataRegistrar implements Encoder {
    public static final MetadataRegistrar INSTANCE = new MetadataRegistrar();

    static {
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
    }

    // Encoding is unsupported here: every call ends in an exception.
    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
