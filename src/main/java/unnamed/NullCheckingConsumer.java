/*
 * An Encoder singleton whose encode throws on every call: a NullPointerException for a null value
 * and a ClassCastException otherwise. Loading the class also builds three component configurations
 * for Item, with entries numbered 1, 2 and 3 in default mode.
 */
package unnamed;

public final class NullCheckingConsumer implements Encoder {
    public static final NullCheckingConsumer INSTANCE = new NullCheckingConsumer();

    public NullCheckingConsumer(
    ) {
        super();
    }

    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncodeWriter encodeWriter = (EncodeWriter) (output);
            throw null;
        } else {
            throw new ClassCastException();
        }
    }

    static {
        // The results of these three build calls are not kept.
        ComponentBuilder.build(

                ComponentRegistry.unmodifiableCopy(
                        Item.class,
                        new ConfigEntry(1, EncodeMode.DEFAULT)
                )
        );
        ComponentBuilder.build(

                ComponentRegistry.unmodifiableCopy(
                        Item.class,
                        new ConfigEntry(2, EncodeMode.DEFAULT)
                )
        );
        ComponentBuilder.build(

                ComponentRegistry.unmodifiableCopy(
                        Item.class,
                        new ConfigEntry(3, EncodeMode.DEFAULT)
                )
        );
    }
}
