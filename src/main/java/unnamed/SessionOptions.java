/*
 * Registers fourteen component entries when the class loads, each annotating ComponentType with a
 * RegistrationOptions numbered 1 through 14 under the default creation policy, and exposes one
 * shared instance as UI. As an Encoder, encode ends by throwing: a NullPointerException when the
 * first argument is null, a ClassCastException otherwise.
 */
package unnamed;

public final class SessionOptions implements Encoder {

    /**
     * Static initializers run in textual order, so this instance exists before the registration
     * block below runs.
     */
    public static final SessionOptions UI = new SessionOptions();

    static {
        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(6, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(7, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(8, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(9, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(10, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(11, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(12, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(13, CreationPolicy.DEFAULT)));

        ComponentRegistry.register(InternalUtils.annotate(ComponentType.class, new RegistrationOptions(14, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // The writer cast runs before the throw, so a non-null second argument of another type
        // fails with a ClassCastException instead of the NullPointerException.
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
