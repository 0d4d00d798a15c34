/*
 * Serializes unsigned short values through an inline descriptor built on ShortSerializer, so the
 * encoded form is the short's bits.
 */
package unnamed;

public final class UShortSerializer implements KSerializer {
    public static final UShortSerializer INSTANCE = new UShortSerializer();
    public static final InlineDescriptor TYPE_KEY = InlineDescriptors.create(ShortSerializer.INSTANCE, "kotlin.UShort");

    @Override
    public final Descriptor descriptor() {
        return TYPE_KEY;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        short value = decoder.decodeInline(TYPE_KEY).decodeShort();
        // The decoded short is wrapped without any conversion.
        return new UnsignedShort(value);
    }

    @Override
    public final void serialize(Encoder3 encoder, Object obj) {
        short value = ((UnsignedShort) obj).value;
        encoder.encodeInline(TYPE_KEY).encodeShort(value);
    }
}
