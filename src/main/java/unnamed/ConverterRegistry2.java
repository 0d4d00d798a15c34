/*
 * A shared Encoder whose static initializer builds four configurations, each mapping ColumnType to
 * a FieldSpec numbered 1 to 4 with the default serialization policy, when the class is first
 * loaded. Its encode method never returns normally.
 */
package unnamed;

public final class ConverterRegistry2 implements Encoder {
    public static final ConverterRegistry2 INSTANCE = new ConverterRegistry2();

    static {
        // The values returned by ConfigRegistry.build are not kept, so these four calls matter
        // only for what build does while running.
        ConfigRegistry.build(ClassMapHelper.mapOf(ColumnType.class,
                new FieldSpec(1, SerializationPolicy.DEFAULT)));
        ConfigRegistry.build(ClassMapHelper.mapOf(ColumnType.class,
                new FieldSpec(2, SerializationPolicy.DEFAULT)));
        ConfigRegistry.build(ClassMapHelper.mapOf(ColumnType.class,
                new FieldSpec(3, SerializationPolicy.DEFAULT)));
        ConfigRegistry.build(ClassMapHelper.mapOf(ColumnType.class,
                new FieldSpec(4, SerializationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(final Object t, final Object o) {
        // Encoding never succeeds: null fails with a NullPointerException, anything else is the wrong type.
        if (t == null) {
            // The cast runs before the throw, so an o that is not an EncodingContext raises
            // ClassCastException instead of NullPointerException.
            final EncodingContext encodingContext = (EncodingContext) o;
            throw null;
        }
        throw new ClassCastException();
    }
}
