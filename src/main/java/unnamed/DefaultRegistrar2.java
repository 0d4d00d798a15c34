/*
 * Provides a shared Encoder singleton whose encode always throws, and registers two Item
 * configuration entries when the class is loaded.
 */
package unnamed;

/**
 * Encoder whose encode never returns normally.
 */
public final class DefaultRegistrar2 implements Encoder {
    public static final DefaultRegistrar2 INSTANCE;

    @Override
    public void encode(Object obj, Object obj2) {
        // A null first argument gives NullPointerException; any other input gives
        // ClassCastException.
        if (obj == null) {
            throw new NullPointerException();
        }
        throw new ClassCastException();
    }

    static {
        DefaultRegistrar2 defaultRegistrar2 = new DefaultRegistrar2();
        INSTANCE = defaultRegistrar2;
        // The two entries differ only in their id, 1 and 2, and both use EncodeMode.DEFAULT.
        ComponentRegistry.register(ComponentBuilder.of(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
    }
}
