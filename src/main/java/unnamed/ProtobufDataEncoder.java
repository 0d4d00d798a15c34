/*
 * Writes objects as protocol buffer wire format into an OutputStream. Each field starts with a key
 * of (tag << 3) | wire type, where type 0 is varint, 1 is 64-bit, 2 is length-delimited and 5 is
 * 32-bit. encodeObject picks the wire form from the value's runtime type. It falls back to
 * per-class encoders for other objects, which call back into this writer. encodeNested gets the
 * length of a nested message by encoding it once into a counting stream, then writes it for real.
 * When skipDefault is true, zero, empty and zero-length values are left out.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ProtobufDataEncoder implements EncodeWriter {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Tags 1 and 2 are the numbers protocol buffers uses for a map entry's key and value.
     */
    public static final FieldDescriptor KEY_FIELD;

    public static final FieldDescriptor VALUE_FIELD;

    public static final ObjectCreator NULL_ENCODER;

    static {
        DialogBuilder builder = DialogBuilder.createDefault();
        builder.index = 1;
        FieldAnnotation protobuf = builder.createDescriptor();
        HashMap assigned = new HashMap();
        assigned.put(ProtobufField.class, protobuf);
        KEY_FIELD = new FieldDescriptor("key", DateFormatter.wrapProperties(assigned));

        DialogBuilder builder2 = DialogBuilder.createDefault();
        builder2.index = 2;
        FieldAnnotation protobuf2 = builder2.createDescriptor();
        HashMap assigned2 = new HashMap();
        assigned2.put(ProtobufField.class, protobuf2);
        VALUE_FIELD = new FieldDescriptor("value", DateFormatter.wrapProperties(assigned2));

        NULL_ENCODER = new ObjectCreator(1);
    }

    /**
     * Fields without a ProtobufField annotation cannot be encoded and raise EncodingException.
     */
    public static int getTag(FieldDescriptor descriptor) {
        ProtobufField protobuf = (ProtobufField) descriptor.getAnnotation(ProtobufField.class);
        if (protobuf != null) {
            return protobuf.tag();
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    /**
     * Both maps are looked up by the exact runtime class, so a subclass is not matched by its
     * parent's entry.
     */
    public final HashMap valueEncoders;

    public final HashMap objectEncoders;

    /**
     * encodeNested swaps this out for a counting stream during its first pass, so every write goes
     * through this field, not the constructor argument.
     */
    public OutputStream out;

    public final EncodingContext encodingContext = new EncodingContext(this, 0);

    public ProtobufDataEncoder(ByteArrayOutputStream outputStream, HashMap objectEncoders, HashMap valueEncoders) {
        this.out = outputStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
    }

    public final void encodeDouble(FieldDescriptor descriptor, double value, boolean skipDefault) {
        try {
            // Since -0.0 == 0 is true, negative zero is skipped like zero. NaN is always written.
            // The bytes are the little-endian IEEE value under wire type 1.
            if (!skipDefault || value != 0) {
                writeVarint32((getTag(descriptor) << 3) | 1);
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final EncodeWriter encodeDouble(FieldDescriptor descriptor, double value) {
        encodeDouble(descriptor, value, true);
        return this;
    }

    @Override
    public final EncodeWriter encodeBoolean(FieldDescriptor descriptor, boolean value) {
        encodeInt32(descriptor, value ? 1 : 0, true);
        return this;
    }

    public final void encodeInt32(FieldDescriptor descriptor, int value, boolean skipDefault) {
        try {
            if (!skipDefault || value != 0) {
                ProtobufField protobuf = (ProtobufField) descriptor.getAnnotation(ProtobufField.class);
                if (protobuf == null) {
                    throw new EncodingException("Field has no @Protobuf config");
                }
                // The annotation's int mode sets the wire form. Ordinal 0 is a plain varint, where
                // a negative value takes five bytes. Ordinal 1 is zigzag: -1 becomes (-2) ^ (-1) =
                // 1, 1 becomes 2, and -2 becomes 3. Ordinal 2 is four fixed little-endian bytes
                // under wire type 5.
                switch (protobuf.intEncoding().ordinal()) {
                    case 0:
                        writeVarint32(protobuf.tag() << 3);
                        writeVarint32(value);
                        return;
                    case 1:
                        writeVarint32(protobuf.tag() << 3);
                        writeVarint32((value << 1) ^ (value >> 31));
                        return;
                    case 2:
                        writeVarint32((protobuf.tag() << 3) | 5);
                        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
                        break;
                    // Any higher ordinal writes nothing, not even the key.
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final EncodeWriter encodeInt32(FieldDescriptor descriptor, int value) {
        encodeInt32(descriptor, value, true);
        return this;
    }

    public final void encodeInt64(FieldDescriptor descriptor, long value, boolean skipDefault) {
        try {
            if (!skipDefault || value != 0) {
                ProtobufField protobuf = (ProtobufField) descriptor.getAnnotation(ProtobufField.class);
                if (protobuf == null) {
                    throw new EncodingException("Field has no @Protobuf config");
                }
                // Same three modes as the int32 path. Zigzag shifts by 63 here, and the fixed form
                // is eight bytes under wire type 1.
                switch (protobuf.intEncoding().ordinal()) {
                    case 0:
                        writeVarint32(protobuf.tag() << 3);
                        writeVarint64(value);
                        return;
                    case 1:
                        writeVarint32(protobuf.tag() << 3);
                        writeVarint64((value << 1) ^ (value >> 63));
                        return;
                    case 2:
                        writeVarint32((protobuf.tag() << 3) | 1);
                        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final EncodeWriter encodeInt64(FieldDescriptor descriptor, long value) {
        encodeInt64(descriptor, value, true);
        return this;
    }

    public final void encodeObject(FieldDescriptor descriptor, Object obj, boolean skipDefault) {
        try {
            // A null value writes nothing, whatever skipDefault says.
            if (obj != null) {
                if (obj instanceof CharSequence) {
                    CharSequence str = (CharSequence) obj;
                    if (skipDefault && str.length() == 0) {
                        return;
                    }
                    // For example, "hi" under tag 1 is written as 0x0A, then length 2, then its
                    // two UTF-8 bytes. The length counts bytes, not chars.
                    writeVarint32((getTag(descriptor) << 3) | 2);
                    byte[] encoded = str.toString().getBytes(UTF_8);
                    writeVarint32(encoded.length);
                    out.write(encoded);
                } else if (obj instanceof Collection) {
                    // Elements are written one after another under the same tag, with skipDefault
                    // false, so zero or empty elements keep their place.
                    Iterator it = ((Collection) obj).iterator();
                    while (it.hasNext()) {
                        encodeObject(descriptor, it.next(), false);
                    }
                } else if (obj instanceof Map) {
                    Iterator it2 = ((Map) obj).entrySet().iterator();
                    while (it2.hasNext()) {
                        // Each entry becomes a nested message under the map's tag, encoded by
                        // NULL_ENCODER.
                        encodeNested(NULL_ENCODER, descriptor, (Map.Entry) it2.next(), false);
                    }
                } else if (obj instanceof Double) {
                    encodeDouble(descriptor, ((Double) obj).doubleValue(), skipDefault);
                } else if (obj instanceof Float) {
                    float floatValue = (float) obj;
                    if (!skipDefault || floatValue != 0) {
                        writeVarint32((getTag(descriptor) << 3) | 5);
                        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                    }
                } else if (obj instanceof Number) {
                    // Integer, Long, Short, Byte and other Number types go through longValue and
                    // the int64 path.
                    encodeInt64(descriptor, ((Number) obj).longValue(), skipDefault);
                } else if (obj instanceof Boolean) {
                    encodeInt32(descriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
                } else if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    if (!skipDefault || bytes.length != 0) {
                        writeVarint32((getTag(descriptor) << 3) | 2);
                        writeVarint32(bytes.length);
                        out.write(bytes);
                    }
                } else {
                    // Lookup order: object encoders, then value encoders, then ProtoEnum numbers,
                    // then enum ordinals, then OptionsHolder.defaultOptions as a nested message.
                    Encoder encoder = (Encoder) objectEncoders.get(obj.getClass());
                    if (encoder != null) {
                        encodeNested(encoder, descriptor, obj, skipDefault);
                        return;
                    }
                    ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
                    if (valueEncoder != null) {
                        EncodingContext encodingContext = this.encodingContext;
                        // One context is shared by every call and re-pointed here before each use,
                        // so the value encoder writes under this descriptor with this skip rule.
                        encodingContext.inline = false;
                        encodingContext.field = descriptor;
                        encodingContext.skipDefault = skipDefault;
                        valueEncoder.encode(obj, encodingContext);
                    } else if (obj instanceof ProtoEnum) {
                        encodeInt32(descriptor, ((ProtoEnum) obj).getNumber(), true);
                    } else if (obj instanceof Enum) {
                        encodeInt32(descriptor, ((Enum) obj).ordinal(), true);
                    } else {
                        encodeNested(OptionsHolder.defaultOptions, descriptor, obj, skipDefault);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final EncodeWriter encodeObject(FieldDescriptor descriptor, Object obj) {
        encodeObject(descriptor, obj, true);
        return this;
    }

    public final void encodeNested(Encoder encoder, FieldDescriptor descriptor, Object obj, boolean skipDefault) throws IOException {
        // The first pass only measures. The encoder writes into countingOutputStream, and its
        // count becomes the length prefix. The encoder then runs a second time against the real
        // stream, so it must produce the same bytes both times.
        CountingOutputStream countingOutputStream = new CountingOutputStream(0);
        countingOutputStream.count = 0L;
        long count;
        try {
            OutputStream oldOutputStream = this.out;
            this.out = countingOutputStream;
            try {
                encoder.encode(obj, this);
            } finally {
                // The real stream is restored even if the first pass throws, so later writes do
                // not go into the counter.
                this.out = oldOutputStream;
            }
            count = countingOutputStream.count;
        } catch (Throwable countThrowable) {
            try {
                countingOutputStream.close();
            } catch (Throwable countCloseThrowable) {
                countThrowable.addSuppressed(countCloseThrowable);
            }
            throw countThrowable;
        }
        countingOutputStream.close();
        // A nested message that encodes to zero bytes is left out entirely when skipDefault is
        // true.
        if (!skipDefault || count != 0) {
            writeVarint32((getTag(descriptor) << 3) | 2);
            writeVarint64(count);
            encoder.encode(obj, this);
        }
    }

    /**
     * Emits the low 7 bits with the 0x80 continuation bit while higher bits remain. For 300, it
     * writes 0xAC (44 | 128), then 2. The unsigned shift means a negative int ends after five
     * bytes.
     */
    public final void writeVarint32(int i) throws IOException {
        int remaining = i;
        while (true) {
            if ((((long) remaining) & -128) == 0) {
                break;
            }
            this.out.write((remaining & 127) | 128);
            remaining >>>= 7;
        }
        this.out.write(remaining & 127);
    }

    /**
     * Same scheme over 64 bits; -1L takes ten bytes.
     */
    public final void writeVarint64(long j) throws IOException {
        long value = j;
        while (true) {
            if ((-128 & value) == 0) {
                break;
            }
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
