/*
 * When the class is first loaded, registers three OoEncoderConfig entries for OoEvent with
 * ComponentRegistry, numbered 1 to 3 with the DEFAULT mode. One shared instance is exposed through
 * INSTANCE.
 */
package unnamed;

public final class ConfigEncoder2 implements Encoder {
    public static final ConfigEncoder2 INSTANCE = new ConfigEncoder2();

    static {
        ComponentRegistry.register(AnnotationMaps.of(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(AnnotationMaps.of(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(AnnotationMaps.of(OoEvent.class, new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodeWriter encodeWriter = (EncodeWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
