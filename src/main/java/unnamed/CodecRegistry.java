/*
 * A singleton Encoder whose encode never returns normally. A null object reaches throw null, which
 * raises a NullPointerException, and any other object gets a ClassCastException.
 */
package unnamed;

public final class CodecRegistry implements Encoder {
    public static final CodecRegistry INSTANCE = new CodecRegistry();

    @Override
    public final void encode(Object object, Object writer) {
        if (object == null) {
            EncodingContext context = (EncodingContext) writer;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Class initialization builds three ComponentType registrations, with options 1, 2 and 3
        // in DEFAULT mode, and passes each to ComponentRegistry.unmodifiableCopy; the returned
        // copies are not kept.
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, RegistrationMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, RegistrationMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(3, RegistrationMode.DEFAULT)));
    }
}
