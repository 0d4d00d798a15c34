/*
 * Registers five ComponentRegistry entries for OoEvent when the class initializes, each carrying
 * an OoEncoderConfig numbered 1 to 5 with mode DEFAULT, and exposes one shared instance as an
 * Encoder.
 */
package unnamed;

public final class ConfigRegistrar implements Encoder {
    /**
     * Static initializers run in textual order, so INSTANCE is assigned before the registrations
     * below run.
     */
    public static final ConfigRegistrar INSTANCE = new ConfigRegistrar();

    static {
        // Registrations run in order 1 to 5; eventType is set to the same class again before each
        // call.
        Class eventType = OoEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventType,
                new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        eventType = OoEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventType,
                new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        eventType = OoEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventType,
                new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
        eventType = OoEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventType,
                new OoEncoderConfig(4, OoEncodeMode.DEFAULT)));
        eventType = OoEvent.class;
        ComponentRegistry.register(ComponentBuilder.create(eventType,
                new OoEncoderConfig(5, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally. A null value ends in a NullPointerException from `throw
        // null`, and anything else in ClassCastException.
        if (value == null) {
            // A non-null context that is not an EncodeWriter fails this cast with
            // ClassCastException before the throw is reached.
            EncodeWriter writer = (EncodeWriter) context;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
