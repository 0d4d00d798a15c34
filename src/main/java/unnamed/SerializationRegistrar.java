/*
 * Singleton Encoder whose class initialisation registers five ComponentType builders in
 * ComponentRegistry, using options 1 to 5 and the default creation policy. encode never returns
 * normally: a null source ends in throw null, which raises NullPointerException, and any other
 * source raises ClassCastException.
 */
package unnamed;

public final class SerializationRegistrar implements Encoder {

  public static final SerializationRegistrar INSTANCE = new SerializationRegistrar();

    static {
        // Runs once, when the class is first initialised, such as on first access to INSTANCE.
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
    }

    @Override
    public void encode(Object src, Object writer) {
        if (src == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
	}
}
