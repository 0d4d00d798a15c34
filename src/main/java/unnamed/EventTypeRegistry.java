/*
 * Singleton Encoder whose encode accepts no value at all. Its static initializer runs once at
 * class loading, after INSTANCE exists, and registers five component definitions for Item.class
 * with entry numbers 1 to 5, each in default encode mode.
 */
package unnamed;

public final class EventTypeRegistry implements Encoder {

    public static final EventTypeRegistry INSTANCE = new EventTypeRegistry();

    // No value type is expected here: null fails, anything else fails the cast.
    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Registration order follows the entry numbers, 1 through 5.
        ComponentRegistry.register(ComponentBuilder.build(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.build(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.build(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.build(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.build(Item.class, new ConfigEntry(5, EncodeMode.DEFAULT)));
    }
}
