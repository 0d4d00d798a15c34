/*
 * Holds singleton encoders for Item. Class initialization registers descriptors with
 * ComponentRegistry: ItemEncoder registers three built by ComponentBuilder.create, numbered 1, 2
 * and 3, each with EncodeMode.DEFAULT. The nested OneFieldEncoder builds one descriptor numbered 1
 * through ComponentBuilder.of. Both encoding methods throw ClassCastException for any non-null
 * first argument.
 */
package unnamed;

public final class ItemEncoder implements Encoder {
    public static final ItemEncoder INSTANCE;

    static {
        ItemEncoder encoder = new ItemEncoder();
        INSTANCE = encoder;
        // Runs once, the first time ItemEncoder is initialized, for example on first access to
        // INSTANCE.
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) obj2;
            throw null;
        }
        // Any non-null object ends here.
        throw new ClassCastException();
    }

    public static final class OneFieldEncoder implements Encoder
    {
        public static final OneFieldEncoder INSTANCE;
    
        static {
            INSTANCE = new OneFieldEncoder();
            final Class<Item> clazz = Item.class;
            ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(clazz, new ConfigEntry(1, EncodeMode.DEFAULT)));
        }
    
        @Override
        public final void accept(final Object thisRef, final Object o) {
            if (thisRef == null) {
                final EncodeWriter writer = (EncodeWriter)o;
                throw null;
            }
            throw new ClassCastException();
        }
    }
}
