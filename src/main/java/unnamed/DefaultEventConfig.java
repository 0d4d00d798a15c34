/*
 * Registers two config entries for Item when the class loads and exposes a singleton encoder whose
 * encode never returns normally.
 */
package unnamed;

public final class DefaultEventConfig implements Encoder {
    public static final DefaultEventConfig INSTANCE = new DefaultEventConfig();

    static {
        ComponentRegistry.register(ComponentBuilder.of(Item.class, new ConfigEntry(
                1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(Item.class, new ConfigEntry(
                2, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object p0, Object p1) {
        // A null first argument throws NullPointerException through throw null. Any other input
        // throws ClassCastException.
        if (p0 == null)
            throw null;
        throw new ClassCastException();
    }
}
