/*
 * An Encoder whose encode never returns: a non-null value throws ClassCastException and null
 * throws NullPointerException. Class initialization makes four registerWithConfig calls for
 * OoEvent.class, with configs 1 to 4 and the DEFAULT mode, passing each result to unmodifiableCopy
 * and discarding it.
 */
package unnamed;

/**
 * An {@link Encoder} that throws for every value.
 */
public final class ModelRegistrar implements Encoder {
    public static final ModelRegistrar INSTANCE = new ModelRegistrar();

    static {
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithConfig(
            OoEvent.class,
            new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithConfig(
            OoEvent.class,
            new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithConfig(
            OoEvent.class,
            new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithConfig(
            OoEvent.class,
            new OoEncoderConfig(4, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value != null) {
            throw new ClassCastException();
        }
        // throw null raises a NullPointerException.
        throw null;
    }
}
