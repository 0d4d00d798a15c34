/*
 * Singleton Encoder whose class initialisation registers four EventType event encoders with
 * ComponentRegistry. They are numbered 1 to 4 and all use EventEncodeMode.DEFAULT.
 */
package unnamed;

public final class SecondaryConverterRegistry implements Encoder {
    public static final SecondaryConverterRegistry INSTANCE = new SecondaryConverterRegistry();

    @Override
    public final void encode(Object component, Object writer) {
        if (component == null) {
            EncodeWriter encodeWriter = (EncodeWriter) writer;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }

    static {
        // These calls run once, when the class is first initialised. An exception from any of them
        // surfaces as an ExceptionInInitializerError, and the class is then unusable.
        ComponentRegistry.register(ComponentBuilder.forEvent(
                EventType.class,
                new EventEncoderConfig(
                        1,
                        EventEncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.forEvent(
                EventType.class,
                new EventEncoderConfig(
                        2,
                        EventEncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.forEvent(
                EventType.class,
                new EventEncoderConfig(
                        3,
                        EventEncodeMode.DEFAULT)));

        ComponentRegistry.register(ComponentBuilder.forEvent(
                EventType.class,
                new EventEncoderConfig(
                        4,
                        EventEncodeMode.DEFAULT)));
    }
}
