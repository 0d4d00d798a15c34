/*
 * Singleton Encoder whose class initialization registers five field encoder configurations for
 * EncodedEvent with ComponentRegistry, numbered 1 to 5, all in default mode.
 */
package unnamed;

public final class TypeRegistry implements Encoder {
    public static final TypeRegistry INSTANCE;

    static {
        // Runs once, when the class is first initialized; INSTANCE is assigned before the five
        // registrations run.
        TypeRegistry typeRegistry = new TypeRegistry();
        INSTANCE = typeRegistry;
        Class<EncodedEvent> eventClass = EncodedEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventClass, new FieldEncoderConfig(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(eventClass, new FieldEncoderConfig(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(eventClass, new FieldEncoderConfig(3, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(eventClass, new FieldEncoderConfig(4, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(eventClass, new FieldEncoderConfig(5, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Never encodes anything: a null value fails with a NullPointerException, any other with a ClassCastException.
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
