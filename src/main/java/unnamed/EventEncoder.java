/*
 * Keeps one shared encoder instance and, when the class is first initialized, registers two
 * EventRecord encoder configurations in default mode with ComponentRegistry.
 */
package unnamed;

public final class EventEncoder implements Encoder {

    public static final EventEncoder instance;

    static {
        instance = new EventEncoder();

        // The two registrations differ only in the first configuration argument, 1 here and 2
        // below.
        ComponentRegistry.register(ComponentBuilder.withEventConfig(EventRecord.class, new EventEncoderConfig(1, EventEncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.withEventConfig(EventRecord.class, new EventEncoderConfig(2, EventEncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
