/*
 * Creates a shared instance and, when the class loads, registers two components for Item with
 * config entries 1 and 2, both in DEFAULT mode. The registrations happen once per class load,
 * before INSTANCE is first handed out.
 */
package unnamed;

public final class ClassMappingRegistry implements Encoder {
    public static final ClassMappingRegistry INSTANCE;

    static {
        ClassMappingRegistry encoder = new ClassMappingRegistry();
        INSTANCE = encoder;

        Class<Item> itemClasss = Item.class;
        EncodeMode encMode = EncodeMode.DEFAULT;
        // Entries 1 and 2 give the same Item class two separate registrations.
        ConfigEntry configEntry = new ConfigEntry(1, encMode);
        ComponentRegistry.register(ComponentBuilder.create(itemClasss, configEntry));

        Class<Item> itemClasss1 = Item.class;
        EncodeMode encMode2 = EncodeMode.DEFAULT;
        ConfigEntry configEntry3 = new ConfigEntry(2, encMode2);
        ComponentRegistry.register(ComponentBuilder.create(itemClasss1, configEntry3));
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
