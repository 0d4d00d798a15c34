/*
 * Encoder whose static block registers three FieldTag entries numbered 1 to 3, each with the
 * default encoding. Its encode never returns normally: a null value raises NullPointerException
 * and anything else raises ClassCastException.
 */
package unnamed;

public final class ModelDataEncoder implements Encoder {
    public static final ModelDataEncoder INSTANCE = new ModelDataEncoder();

    static {
        ComponentRegistry.register(ClassMapHelper.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT)));
        ComponentRegistry.register(ClassMapHelper.mapOf(FieldTag.class, new FieldTagImpl(2, TagEncoding.DEFAULT)));
        ComponentRegistry.register(ClassMapHelper.mapOf(FieldTag.class, new FieldTagImpl(3, TagEncoding.DEFAULT)));
    }

    @Override
    public void encode(Object value, Object context) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) context;
            // throw null raises a NullPointerException.
            throw null;
        }

        throw new ClassCastException();
    }
}
