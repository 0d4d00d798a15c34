/*
 * Encodes nothing: encode always throws, with a NullPointerException for a null value and a
 * ClassCastException otherwise. Loading the class registers a FieldTag component in
 * ComponentRegistry.
 */
package unnamed;

public final class ThrowingEncoder implements Encoder {
    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    static {
        Class<FieldTag> cls = FieldTag.class;
        EncodingMode mode = EncodingMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(cls, new FieldTagConfig(1, mode)));
    }

    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
