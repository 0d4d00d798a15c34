/*
 * Registers ComponentType with ConfigRegistry six times when the class is initialised, once for
 * each option value from 1 to 6, always with the default creation policy. It exposes a single
 * shared Encoder instance whose encode never returns normally.
 */
package unnamed;

public final class ComponentRegistrar implements Encoder {
    public static final ComponentRegistrar INSTANCE = new ComponentRegistrar();

    static {
        // The static block runs once, on first use of the class, for example on first access to
        // INSTANCE.
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.build(ComponentType.class, new RegistrationOptions(6, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            // A context that is not an EncodingContext fails this cast with ClassCastException.
            // Otherwise throw null raises a NullPointerException.
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
