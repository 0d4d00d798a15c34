/*
 * Registers FieldOptions with indexes 1 and 2 against Message2 in ConfigRegistry when the class
 * first loads. The shared INSTANCE is the only object this class creates.
 */
package unnamed;

public final class ReportEncoder implements Encoder {
    public static final ReportEncoder INSTANCE = new ReportEncoder();

    static {
        ConfigRegistry.register(ClassMapHelper.mapOf(Message2.class, new FieldOptions(1, Cardinality.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.mapOf(Message2.class, new FieldOptions(2, Cardinality.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // This encoder cannot handle any value; it always fails
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
