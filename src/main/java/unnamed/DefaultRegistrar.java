/*
 * Registers seven OoEvent component builders with ComponentRegistry when the class is first
 * initialized, one for each OoEncoderConfig number from 1 to 7, all in DEFAULT mode. It also
 * exposes a shared INSTANCE whose encode method never returns normally.
 */
package unnamed;

public final class DefaultRegistrar implements Encoder {

    public static final DefaultRegistrar INSTANCE = new DefaultRegistrar();
    static {
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(3, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(4, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(5, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(6, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(OoEvent.class, new OoEncoderConfig(7, OoEncodeMode.DEFAULT)));
    }

    /**
     * A null obj first casts writer to EncodeWriter, so a writer of another type fails there, and
     * then throws NullPointerException through throw null. Any non-null obj throws
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object writer) {
        if (obj == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        }
        throw new ClassCastException();
    }
}
