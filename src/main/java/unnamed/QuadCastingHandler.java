/*
 * Encoder singleton; loading the class registers four ComponentType entries with
 * ComponentRegistry, with options 1 to 4 under the default creation policy. encode never returns
 * normally.
 */
package unnamed;

public final class QuadCastingHandler implements Encoder {
    static {
        // Static initializers run in textual order, so all four registrations finish before
        // INSTANCE is created.
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
    }

    public static final QuadCastingHandler INSTANCE = new QuadCastingHandler();

    @Override
    public void encode( Object value,  Object context) {
        if (value == null) {
            // The context cast runs first, so a wrongly typed context fails with
            // ClassCastException. Otherwise throw null raises NullPointerException for a null
            // value, and any other value gets ClassCastException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
