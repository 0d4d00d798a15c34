/*
 * Loading the class registers two components for OoEvent, built from OoEncoderConfig with 1 and
 * with 2, both in OoEncodeMode.DEFAULT; INSTANCE is the shared encoder.
 */
package unnamed;

public final class RegistryInitializer2 implements Encoder {

    public static final RegistryInitializer2 INSTANCE = new RegistryInitializer2();

    static {
        ComponentRegistry.register(ComponentBuilder.build(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.build(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object encodeWriter) {
        // Every call throws: throw null raises NullPointerException for a null obj, and any other
        // obj gets a ClassCastException.
        if (obj == null) {
            EncodeWriter writer = (EncodeWriter) encodeWriter;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
