/*
 * Creates a shared instance and, when the class loads, registers a single component for Item with
 * config entry 1 in DEFAULT mode. The registration happens once per class load.
 */
package unnamed;

public final class ClassMappingRegistryLite implements Encoder {
    public static final ClassMappingRegistryLite INSTANCE;

    static {
        ClassMappingRegistryLite encoder = new ClassMappingRegistryLite();
        INSTANCE = encoder;

        Class<Item> itemClass = Item.class;
        EncodeMode encMode = EncodeMode.DEFAULT;
        ConfigEntry configEntry = new ConfigEntry(1, encMode);
        ComponentRegistry.register(ComponentBuilder.create(itemClass, configEntry));
    }


    @Override
    public final void encode(Object obj, Object writer) {
        if (obj == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }
}
