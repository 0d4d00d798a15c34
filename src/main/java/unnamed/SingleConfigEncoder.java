/*
 * When the class loads, registers one OoEncoderConfig for OoEvent with ComponentRegistry, numbered
 * 1 with the DEFAULT mode. One shared instance is exposed through INSTANCE.
 */
package unnamed;

public final class SingleConfigEncoder implements Encoder {
    public static final SingleConfigEncoder INSTANCE = new SingleConfigEncoder();

    static {
        ComponentRegistry.register(AnnotationMaps.of(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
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
