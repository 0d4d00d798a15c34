/*
 * Provides one shared Encoder instance. When the class is first initialised, it registers six
 * ComponentType entries with ConfigRegistry, numbered 1 to 6, all with CreationPolicy.DEFAULT. Its
 * encode method never returns normally.
 */
package unnamed;

public final class ConverterRegistry implements Encoder {
    /**
     * Static initialisers run in textual order, so this instance exists before the registrations
     * below run.
     */
    public static final ConverterRegistry INSTANCE = new ConverterRegistry();

    static {
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(ComponentType.class, new RegistrationOptions(6, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // With a null first argument, obj2 is cast to EncodingContext, which fails with
        // ClassCastException for another type, and then NullPointerException is thrown; a non-null
        // first argument gets ClassCastException.
        if (obj == null) {
            EncodingContext context = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
