/*
 * Singleton Encoder whose class initializer builds seven Item component entries, with config
 * numbers 1 to 7, each in EncodeMode.DEFAULT, and passes each to
 * ComponentRegistry.unmodifiableCopy. encode never completes normally. A null value throws
 * NullPointerException through throw null, and any other value throws ClassCastException.
 */
package unnamed;

public final class PolicyRegistrar implements Encoder {
    /**
     * Created during class initialization, together with the seven registrations in the static
     * block.
     */
    public static final PolicyRegistrar INSTANCE = new PolicyRegistrar();

    static {
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(2, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(3, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(4, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(5, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(6, EncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(Item.class, new ConfigEntry(7, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            EncoderContext context = (EncoderContext) writer;
            throw null;
        }
        throw new ClassCastException();
    }
}
