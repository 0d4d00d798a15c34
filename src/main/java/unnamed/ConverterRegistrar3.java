/*
 * Singleton encoder whose class loading registers five ComponentType components, with ids 1 to 5,
 * under the default creation policy.
 */
package unnamed;

public final class ConverterRegistrar3 implements Encoder {

    public static final ConverterRegistrar3 INSTANCE = new ConverterRegistrar3();

    static {
        // These registrations run after INSTANCE is created, because static initializers execute
        // in textual order.
        ComponentRegistry.register(ComponentBuilder.component(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            throw null;
        }
        throw new ClassCastException();
    }

}
