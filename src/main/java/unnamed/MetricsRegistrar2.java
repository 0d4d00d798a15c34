/*
 * Holds a single shared Encoder instance, and at class load registers five ComponentType builders
 * with the component registry.
 */
package unnamed;

public final class MetricsRegistrar2
implements Encoder {
    /**
     * The class's only instance; reading it is one way to trigger the registrations below.
     */
    public static final MetricsRegistrar2 INSTANCE = new MetricsRegistrar2();

    static {
        // Runs once, when the class is first initialised; each registration uses its own
        // RegistrationOptions numbered 1 to 5 with CreationPolicy.DEFAULT, so the five builders
        // differ only in that number.
        RegistrationOptions registrationOptions = new RegistrationOptions(1, CreationPolicy.DEFAULT);
        Class<ComponentType> type = ComponentType.class;
        ComponentRegistry2.register(ComponentBuilder.create(type, registrationOptions));
        registrationOptions = new RegistrationOptions(2, CreationPolicy.DEFAULT);
        type = ComponentType.class;
        ComponentRegistry2.register(ComponentBuilder.create(type, registrationOptions));
        registrationOptions = new RegistrationOptions(3, CreationPolicy.DEFAULT);
        type = ComponentType.class;
        ComponentRegistry2.register(ComponentBuilder.create(type, registrationOptions));
        registrationOptions = new RegistrationOptions(4, CreationPolicy.DEFAULT);
        type = ComponentType.class;
        ComponentRegistry2.register(ComponentBuilder.create(type, registrationOptions));
        registrationOptions = new RegistrationOptions(5, CreationPolicy.DEFAULT);
        type = ComponentType.class;
        ComponentRegistry2.register(ComponentBuilder.create(type, registrationOptions));
    }

    @Override
    public final void encode(Object object, Object object2) {
        if (object == null) {
            EncodeWriter encodeWriter = (EncodeWriter) object2;
            throw null;
        }
        throw new ClassCastException();
    }
}
