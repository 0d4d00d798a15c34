/*
 * Loading the class registers two OoEvent encoder configs, tagged 1 and 2, with the default mode.
 * encode never returns normally: it throws NullPointerException for a null value and
 * ClassCastException for any other value.
 */
package unnamed;

public final class EmptyEncoder implements RecordEncoder {
    public static final EmptyEncoder INSTANCE;

    static {
        INSTANCE = new EmptyEncoder();
        ComponentRegistry.register(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.of(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if(value == null) {
            RecordWriter writer = (RecordWriter)context;
            throw null;
        }
        throw new ClassCastException();
    }
}
