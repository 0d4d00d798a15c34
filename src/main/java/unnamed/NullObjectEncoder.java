/*
 * Singleton Encoder whose encode never returns normally. A null object makes it throw
 * NullPointerException (throw null), and any other object makes it throw ClassCastException. The
 * static block builds four single-entry maps that key TaggedField to numbers 1 to 4 with the
 * default int mode, and passes each one to ComponentRegistry.unmodifiableCopy.
 */
package unnamed;

public final class NullObjectEncoder implements Encoder {

    public static final NullObjectEncoder INSTANCE = new NullObjectEncoder();

    static {
        Class<TaggedField> fieldClass = TaggedField.class;
        IntEncodingMode mode = IntEncodingMode.DEFAULT;
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(fieldClass, new TaggedFieldValue(1, mode)));
        Class<TaggedField> fieldClass2 = TaggedField.class;
        IntEncodingMode mode2 = IntEncodingMode.DEFAULT;
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(fieldClass2, new TaggedFieldValue(2, mode2)));
        Class<TaggedField> fieldClass3 = TaggedField.class;
        IntEncodingMode mode3 = IntEncodingMode.DEFAULT;
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(fieldClass3, new TaggedFieldValue(3, mode3)));
        Class<TaggedField> fieldClass4 = TaggedField.class;
        IntEncodingMode mode4 = IntEncodingMode.DEFAULT;
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.mapOf(fieldClass4, new TaggedFieldValue(4, mode4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            // The cast runs before the throw, so a second argument that is not an EncodeWriter
            // fails with ClassCastException instead.
            EncodeWriter writer = (EncodeWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
