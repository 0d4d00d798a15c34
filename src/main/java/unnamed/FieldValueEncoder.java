/*
 * Singleton ValueEncoder whose static initializer registers two single-entry maps keyed by
 * ProtoField.class, with field numbers 1 and 2 and DEFAULT cardinality.
 */
package unnamed;

public final class FieldValueEncoder implements ValueEncoder {
    public static final FieldValueEncoder INSTANCE = new FieldValueEncoder();

    static {
        // Static initializers run in textual order, so INSTANCE already exists when these two
        // registrations run, once per class initialization.
        ConfigRegistry.register(ClassMapHelper.singletonMap(ProtoField.class, new FieldOptions(1, Cardinality.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.singletonMap(ProtoField.class, new FieldOptions(2, Cardinality.DEFAULT)));
    }

    @Override // unnamed.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext context = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
