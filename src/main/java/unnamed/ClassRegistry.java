/*
 * Provides an encoder singleton whose class initialization registers four FieldAnnotation
 * components with ComponentRegistry, built from ConfigEntry numbers 1 to 4 in DEFAULT mode.
 */
package unnamed;

public final class ClassRegistry implements Encoder {

    public ClassRegistry() {}

    @Override
    public final void encode(Object obj, Object encodeContext) {
        // encode never returns normally: a null obj ends in the NullPointerException raised by
        // throw null, and any other value in a ClassCastException.
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) encodeContext;
            throw null;
        }
        throw new ClassCastException();
    }

    static 
    {
        // INSTANCE is set before the four registrations run, so it is assigned once class
        // initialization finishes.
        ClassRegistry classregistry = new ClassRegistry();
        INSTANCE = classregistry;
        ConfigEntry entry1 = new ConfigEntry(1, EncodeMode.DEFAULT);
        ComponentRegistry.register(ComponentBuilder.of(FieldAnnotation.class, entry1));
        ConfigEntry entry2 = new ConfigEntry(2, EncodeMode.DEFAULT);
        ComponentRegistry.register(ComponentBuilder.of(FieldAnnotation.class, entry2));
        ConfigEntry entry3 = new ConfigEntry(3, EncodeMode.DEFAULT);
        ComponentRegistry.register(ComponentBuilder.of(FieldAnnotation.class, entry3));
        ConfigEntry entry4 = new ConfigEntry(4, EncodeMode.DEFAULT);
        ComponentRegistry.register(ComponentBuilder.of(FieldAnnotation.class, entry4));
    }

    public static final ClassRegistry INSTANCE;
}
