package unnamed;

/**
 * Every call to accept exits by throwing.
 */
public final class ItemEncoder implements Encoder
{
    public static final ItemEncoder INSTANCE;
    
    static {
        INSTANCE = new ItemEncoder();
        final Class<Item> clazz = Item.class;
        // The static block builds a registry copy for Item from ConfigEntry(1, DEFAULT).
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
