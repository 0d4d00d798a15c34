package unnamed;

/**
 * Encoder for Item; its three configs are registered with ids 1 to 3 when the class loads.
 */
public final class ItemEncoder implements Encoder {

    public static final ItemEncoder instance;

    static {
        instance = new ItemEncoder();

        ComponentRegistry.register(ComponentBuilder.withConfig(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.withConfig(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.withConfig(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
