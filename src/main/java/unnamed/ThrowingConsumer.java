/*
 * Single Encoder instance whose encode always throws. Loading the class registers three
 * EncodedField components, numbered 1 to 3, in the default mode.
 */
package unnamed;

public final class ThrowingConsumer implements Encoder {
    public static final ThrowingConsumer INSTANCE = new ThrowingConsumer();

    static {
        ComponentRegistry.register(ComponentBuilder.component(EncodedField.class, new EncodedFieldConfig(1, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(EncodedField.class, new EncodedFieldConfig(2, EncodeMode.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.component(EncodedField.class, new EncodedFieldConfig(3, EncodeMode.DEFAULT)));
    }

    @Override
    public final void encode(Object object, Object writer) {
        if (object == null) {
            EncodeWriter _writer = (EncodeWriter) writer;
            // A null object throws NullPointerException through `throw null`; any other object
            // throws ClassCastException, so nothing is ever written.
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
