/*
 * Shared singleton encoder. Loading the class runs a static step that builds a component
 * registration carrying a field annotation with number 1 and the default integer encoding.
 */
package unnamed;

public final class ConfigEncoder implements Encoder {
    public static final ConfigEncoder instance = new ConfigEncoder();

    static {
        ComponentRegistry.build(ComponentBuilder.withProperty(FieldAnnotation.class, new FieldAnnotationImpl(1, IntEncoding.DEFAULT)));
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
