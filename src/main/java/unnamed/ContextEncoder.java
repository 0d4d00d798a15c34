/*
 * Singleton encoder that writes a compliance record to an EncodeWriter as two fields,
 * privacyContext then productIdOrigin, each under a field descriptor created once in the static
 * block.
 */
package unnamed;

public final class ContextEncoder
    implements Encoder
{
    public static final ContextEncoder INSTANCE;
    public static final FieldDescriptor privacyContextKey;
    public static final FieldDescriptor productIdOriginKey;

    static
    {
        INSTANCE = new ContextEncoder();
        privacyContextKey = FieldDescriptor.of("privacyContext");
        productIdOriginKey = FieldDescriptor.of("productIdOrigin");
    }

    @Override
    public final void encode(Object value, Object writer)
    {
        // value must be a ComplianceDataImpl and writer an EncodeWriter; any other type throws
        // ClassCastException at the casts below.
        value = (ComplianceData)value;
        writer = (EncodeWriter)writer;
        ((EncodeWriter) (writer)).add(privacyContextKey, ((ComplianceDataImpl) (value)).privacyContext);
        ((EncodeWriter) (writer)).add(productIdOriginKey, ((ComplianceDataImpl) (value)).productIdOrigin);
    }
}
