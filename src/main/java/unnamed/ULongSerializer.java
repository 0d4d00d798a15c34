/*
 * Serializes an UnsignedLong through an inline descriptor named "kotlin.ULong" that wraps the
 * plain long serializer, so the value is carried as its raw 64-bit signed bits. The single
 * INSTANCE and the descriptor are shared by all uses.
 */
package unnamed;

public final class ULongSerializer implements KSerializer {

    public static final ULongSerializer INSTANCE = new ULongSerializer();
    public static final InlineDescriptor descriptor = InlineDescriptors.create(LongSerializer.INSTANCE, "kotlin.ULong");

    @Override
    public final Object deserialize(Decoder decoder) {
        // The raw bits are wrapped without conversion or range checks; for example, a decoded -1
        // gives an UnsignedLong whose value field is -1.
        final long raw = decoder.decodeInline(descriptor).decodeLong();
        return new UnsignedLong(raw);
    }

    @Override
    public final void serialize(Encoder3 encoder, Object value) {
        // A value that is not an UnsignedLong throws ClassCastException before anything is
        // written.
        long raw = ((UnsignedLong) value).value;
        encoder.encodeInline(descriptor).encodeLong(raw);
    }

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }
}
