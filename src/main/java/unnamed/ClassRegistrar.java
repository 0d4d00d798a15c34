/*
 * Registers three OoEvent components, configured 1, 2 and 3 in DEFAULT mode, once when the class
 * initializes and after INSTANCE is created. encode just forwards to handle, which never returns
 * normally: a null value raises NullPointerException through throw null, and anything else raises
 * ClassCastException.
 */
package unnamed;

public final class ClassRegistrar implements Encoder {
    public static final ClassRegistrar INSTANCE = new ClassRegistrar();

    @Override
    public void encode(Object value, Object context) {
        handle(value, context);
    }

    public void handle(Object value, Object context) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) context;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        ComponentRegistry.registerComponent(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.registerComponent(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        ComponentRegistry.registerComponent(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
    }
}
