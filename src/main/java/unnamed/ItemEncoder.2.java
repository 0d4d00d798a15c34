package unnamed;

public final class ItemEncoder implements Encoder {
    public static final ItemEncoder INSTANCE = new ItemEncoder();

    /**
     * Always throws: a null value throws before writing, any other value a ClassCastException.
     */
    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        Class<Item> cls = Item.class;
        EncodeMode encodeMode = EncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.describe(cls, new ConfigEntry(1, encodeMode)));
        Class<Item> cls2 = Item.class;
        EncodeMode encodeMode2 = EncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.describe(cls2, new ConfigEntry(2, encodeMode2)));
        Class<Item> cls3 = Item.class;
        EncodeMode encodeMode3 = EncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.describe(cls3, new ConfigEntry(3, encodeMode3)));
    }
}
