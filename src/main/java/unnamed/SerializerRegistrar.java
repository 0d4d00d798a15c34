/*
 * Singleton Encoder whose class initialization registers three FieldAnnotation descriptions in
 * ComponentRegistry, numbered 1, 2 and 3 with FieldEncoding.DEFAULT. Registration runs once, when
 * the class is first initialized, for example on first access to INSTANCE.
 */
package unnamed;

public final class SerializerRegistrar implements Encoder {
    public static final SerializerRegistrar INSTANCE = new SerializerRegistrar();

    static {
        ComponentRegistry.register(ComponentBuilder.describe(FieldAnnotation.class, new FieldAnnotationImpl(1, FieldEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.describe(FieldAnnotation.class, new FieldAnnotationImpl(2, FieldEncoding.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.describe(FieldAnnotation.class, new FieldAnnotationImpl(3, FieldEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodeWriter encodeWriter = (EncodeWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
