/*
 * Encoder singleton whose class initializer builds nine descriptors for OoEvent, each carrying an
 * OoEncoderConfig tagged 1 through 9 with the DEFAULT encode mode, and whose encode method throws
 * for every input.
 */
package unnamed;

public final class ValueRegistrar implements Encoder {
    public static final ValueRegistrar INSTANCE = new ValueRegistrar();

    public ValueRegistrar() {
        super();
    }

    static {
        // Runs once at class load, after INSTANCE is assigned, because that field comes first in
        // the source.
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(4, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(5, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(6, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(7, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(8, OoEncodeMode.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(9, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        // throw null raises NullPointerException, so a null value ends there; any other value gets
        // ClassCastException.
        if (value == null) {
            EncoderContext context = (EncoderContext) target;
            throw null;
        }
        throw new ClassCastException();
    }

}
