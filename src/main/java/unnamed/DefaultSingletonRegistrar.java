/*
 * Shared Encoder instance whose static initializer passes a one-entry map, Message2 with
 * FieldOptions(1, EncodeMode.DEFAULT), to ConfigRegistry.unmodifiableCopy when the class loads.
 * encode accepts no input and exits only by throwing.
 */
package unnamed;

public final class DefaultSingletonRegistrar implements Encoder {
    /**
     * Created during class initialization, so the static block has already run by the time
     * INSTANCE is reachable from other classes.
     */
    public static final DefaultSingletonRegistrar INSTANCE = new DefaultSingletonRegistrar();

    static {
        Class<Message2> messageClass = Message2.class;
        EncodeMode mode = EncodeMode.DEFAULT;
        ConfigRegistry.unmodifiableCopy(ClassMapHelper.mapOf(messageClass, new FieldOptions(1, mode)));
    }

    @Override
    public final void encode(Object object, Object context) {
        // encode never returns: throw null raises NullPointerException, and any other object
        // raises ClassCastException.
        if (object == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }

        throw new ClassCastException();
    }
}
