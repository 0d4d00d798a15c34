/*
 * Writes objects in protobuf wire format to an OutputStream. encodeObject dispatches on runtime
 * type in this order: strings, collections, maps, floating point, other numbers, booleans, byte
 * arrays, registered message Encoders, ValueEncoders, enums, and finally a fallback encoder. Each
 * collection element is written as a repeated field, and each map entry as a key/value
 * sub-message. Field numbers and integer encodings come from the OoEvent option on each
 * FieldDescriptor. encodeMessage runs an encoder twice, first into a counting stream to get the
 * length and then for real, temporarily replacing out, so one instance must not be shared across
 * threads.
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
import java.util.Map;

public final class ProtoWriter implements EncodeWriter {
  public static final Charset UTF8 = Charset.forName("UTF-8");
  /**
   * Field descriptors for map entries, carrying tags 1 (key) and 2 (value), used by
   * MAP_ENTRY_ENCODER.
   */
  public static final FieldDescriptor KEY_FIELD;
  public static final FieldDescriptor VALUE_FIELD;
  public static final StudioAppDemo MAP_ENTRY_ENCODER;
  /**
   * One context is reused for every ValueEncoder call, and its fields are overwritten before each
   * use.
   */
  public final EncodingContext valueEncoderContext = new EncodingContext(this, 1);
  public OutputStream out;
  public final HashMap encoders;
  public final HashMap valueEncoders;

  static {
    HashMap keyOptions = new HashMap<>();
    keyOptions.put(OoEvent.class, new OoEncoderConfig(1, OoEncodeMode.DEFAULT));
    KEY_FIELD = new FieldDescriptor("key", CollectionHelper.unmodifiableMap(keyOptions));
    HashMap valueOptions = new HashMap<>();
    valueOptions.put(OoEvent.class, new OoEncoderConfig(2, OoEncodeMode.DEFAULT));
    VALUE_FIELD = new FieldDescriptor("value", CollectionHelper.unmodifiableMap(valueOptions));
    MAP_ENTRY_ENCODER = StudioAppDemo.MAP_ENTRY_ENCODER;
  }

  public ProtoWriter(ByteArrayOutputStream sink, HashMap encoders, HashMap valueEncoders) {
    this.out = sink;
    this.encoders = encoders;
    this.valueEncoders = valueEncoders;
  }

  /**
   * Throws EncodingException when the field has no OoEvent option.
   */
  public static int tagOf(FieldDescriptor field) {
    OoEvent tag = (OoEvent) field.getOption(OoEvent.class);
    if (tag == null) throw new EncodingException("Field has no @Protobuf config");
    return tag.tag();
  }

  public final void encodeDouble(FieldDescriptor field, double value, boolean skipDefaults) {
    try {
      // With skipDefaults, zero is not written. Since -0.0 == 0 is true, negative zero is skipped
      // too.
      if (skipDefaults && value == 0) return;
      // The key is the field number shifted left 3, ORed with the wire type. Wire type 1 is fixed
      // 64-bit, so field 3 gives 25.
      writeVarint32((tagOf(field) << 3) | 1);
      out.write(ByteBuffer
        .allocate(Double.SIZE / 8)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putDouble(value)
        .array());
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override public final EncodeWriter addBool(FieldDescriptor field, boolean value) {
    // Every add method passes skipDefaults as true, so zero, false and empty values write nothing.
    encodeInt(field, value ? 1 : 0, true);
    return this;
  }

  @Override
  public final EncodeWriter addInt(FieldDescriptor field, int value) {
    encodeInt(field, value, true);
    return this;
  }

  @Override
  public final EncodeWriter addDouble(FieldDescriptor field, double value) {
    encodeDouble(field, value, true);
    return this;
  }

  @Override
  public final EncodeWriter addLong(FieldDescriptor field, long value) {
    encodeLong(field, value, true);
    return this;
  }

  @Override
  public final EncodeWriter addObject(FieldDescriptor field, Object value) {
    encodeObject(field, value, true);
    return this;
  }

  public final void encodeObject(FieldDescriptor field, Object value, boolean skipDefaults) {
    try {
      // A null value writes nothing, whatever skipDefaults is.
      if (value == null) return;
      if (value instanceof CharSequence) {
        CharSequence s = (CharSequence) value;
        if (skipDefaults && (s.length() == 0)) return;
        // Wire type 2 is length-delimited. The length written is the UTF-8 byte count, not the
        // char count.
        writeVarint32((tagOf(field) << 3) | 2);
        byte[] bytes = s.toString().getBytes(UTF8);
        writeVarint32(bytes.length);
        out.write(bytes);
      } else if (value instanceof Collection) {
        // Elements are written with skipDefaults false, so zero or empty elements are still
        // emitted, each under the same field tag.
        for (Object item : ((Collection<?>) value)) encodeObject(field, item, false);
      } else if (value instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          // Each entry becomes a nested message. Passing false keeps entries even when they
          // measure empty.
          encodeMessage(MAP_ENTRY_ENCODER, field, entry, false);
        }
      } else if (value instanceof Double) {
        encodeDouble(field, (Double) value, skipDefaults);
      } else if (value instanceof Float) {
        float floatValue = (Float) value;
        if (skipDefaults && (floatValue == 0)) return;
        // Wire type 5 is fixed 32-bit, written little-endian.
        writeVarint32((tagOf(field) << 3) | 5);
        out.write(ByteBuffer
          .allocate(Float.SIZE / 8)
          .order(ByteOrder.LITTLE_ENDIAN)
          .putFloat(floatValue)
          .array());
      } else if (value instanceof Number) {
        // Any other Number goes through longValue, so fractional values such as a BigDecimal lose
        // their fraction.
        encodeLong(field, ((Number) value).longValue(), skipDefaults);
      } else if (value instanceof Boolean) {
        encodeInt(field, ((Boolean) value).booleanValue() ? 1 : 0, skipDefaults);
      } else if (value instanceof byte[]) {
        byte[] byteArray = (byte[]) value;
        if (skipDefaults && (byteArray.length == 0)) return;
        writeVarint32((tagOf(field) << 3) | 2);
        writeVarint32(byteArray.length);
        out.write(byteArray);
      } else {
        // Lookup uses the exact runtime class, so a subclass of a registered type does not match.
        Encoder encoder = (Encoder) encoders.get(value.getClass());
        if (encoder != null) {
          encodeMessage(encoder, field, value, skipDefaults);
        } else {
          ValueEncoder e = (ValueEncoder) valueEncoders.get(value.getClass());
          if (e != null) {
            EncodingContext context = this.valueEncoderContext;
            // The flags are reset for this call, because the context is shared.
            context.encoded = false;
            context.field = field;
            context.skipDefault = skipDefaults;
            e.encode(value, context);
            return;
          }
          if (value instanceof ProtoEnum) {
            // Enums always skip a zero value, whatever skipDefaults the caller passed.
            encodeInt(field, ((ProtoEnum) value).value(), true);
          } else if (value instanceof Enum) {
            encodeInt(field, ((Enum<?>) value).ordinal(), true);
          } else {
            encodeMessage(StudioAppDemo.FALLBACK, field, value, skipDefaults);
          }
        }
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public final void encodeInt(FieldDescriptor field, int i, boolean skipDefaults) {
    try {
      if (skipDefaults && (i == 0)) return;
      OoEvent tag = (OoEvent) field.getOption(OoEvent.class);
      if (tag == null) throw new EncodingException("Field has no @Protobuf config");
      // 0: plain varint, 1: zigzag varint, 2: fixed 32-bit
      switch (tag.intEncoding().ordinal()) {
        case 0: {
          writeVarint32(tag.tag() << 3);
          // Because writeVarint32 takes an int, a negative value such as -1 is written as five
          // bytes holding the 32-bit pattern.
          writeVarint32(i);
          break;
        }
        case 1: {
          writeVarint32(tag.tag() << 3);
          // ZigZag maps signed values to unsigned: 0 to 0, -1 to 1, 1 to 2, -2 to 3.
          writeVarint32((i + i) ^ (i >> 31));
          break;
        }
        case 2: {
          writeVarint32((tag.tag() << 3) | 5);
          out.write(ByteBuffer
            .allocate(Integer.SIZE / 8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(i)
            .array());
        }
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public final void encodeLong(FieldDescriptor field, long l, boolean skipDefaults) {
    try {
      if (skipDefaults && (l == 0)) return;
      OoEvent tag = (OoEvent) field.getOption(OoEvent.class);
      if (tag == null) throw new EncodingException("Field has no @Protobuf config");
      // 0: plain varint, 1: zigzag varint, 2: fixed 64-bit
      switch (tag.intEncoding().ordinal()) {
        case 0: {
          writeVarint32(tag.tag() << 3);
          writeVarint64(l);
          break;
        }
        case 1: {
          writeVarint32(tag.tag() << 3);
          // 64-bit ZigZag, with the same mapping: -1 becomes 1 and 1 becomes 2.
          writeVarint64((l + l) ^ (l >> 63));
          break;
        }
        case 2: {
          // Wire type 1 marks a fixed 64-bit value.
          writeVarint32((tag.tag() << 3) | 1);
          out.write(ByteBuffer
            .allocate(Long.SIZE / 8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putLong(l)
            .array());
        }
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  public final void encodeMessage(Encoder e, FieldDescriptor f, Object v, boolean allowNullOrEmpty)
    throws IOException {
    long limit;
    // First pass only measures the encoded length.
    try (CountingOutputStream counter = new CountingOutputStream(1)) {
      counter.count = 0L;
      OutputStream actual = out;
      // Encoder writes go to the counter. The finally block restores the real stream even if the
      // encoder throws.
      out = counter;
      try {
        e.encode(v, this);
      } finally {
        out = actual;
      }
      limit = counter.count;
    }
    // When the flag is true and the message measured zero bytes, neither tag nor length is
    // written.
    if (allowNullOrEmpty && limit == 0) return;
    writeVarint32((tagOf(f) << 3) | 2);
    // The length comes from the first pass, so the encoder must produce the same bytes on both
    // passes.
    writeVarint64(limit);
    e.encode(v, this);
  }

  public final void writeVarint32(int tmp) throws IOException {
    while (true) {
      // -128 masks every bit above the low seven. Once those are zero, the final byte goes out
      // without the continuation bit. 300 becomes 0xAC 0x02.
      if ((tmp & -128) == 0) {
        out.write(tmp & 0x7F);
        return;
      } else {
        out.write((tmp & 0x7F) | 0x80);
        // The unsigned shift makes a negative int finish after five bytes.
        tmp >>>= 7;
      }
    }
  }

  public final void writeVarint64(long tmp) throws IOException {
    while (true) {
      if ((tmp & -128) == 0) {
        out.write((int) tmp & 0x7F);
        return;
      } else {
        out.write((((int) tmp) & 0x7F) | 0x80);
        // A long needs up to ten bytes.
        tmp >>>= 7;
      }
    }
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the checked exception propagates undeclared. The return type
    // lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
