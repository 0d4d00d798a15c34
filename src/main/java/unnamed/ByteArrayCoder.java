/*
 * Adapts byte arrays to an element-by-element structured format, one byte per index under this
 * coder's descriptor. Decoding appends each byte to a ByteArrayBuilder, and encoding walks a
 * ByteStorage array up to a given size.
 */
package unnamed;

public final class ByteArrayCoder extends PrimitiveArrayCoder
{
   public static final ByteArrayCoder INSTANCE = new ByteArrayCoder(ByteCoder.INSTANCE);

   public ByteArrayCoder(ElementCoder elementCoder) {
      super(elementCoder);
   }

   @Override
   public final void readFrom(StructureDecoder decoder, int index, Object builder) {
      ByteArrayBuilder byteBuilder = (ByteArrayBuilder) builder;
      byte value = decoder.inlineDecoderAt(this.descriptor, index).decodeByte();
      // The buffer is made ready before the store, because the store writes at position and then
      // advances it.
      ArrayBuilder.ensureDefaultCapacity(byteBuilder);
      byteBuilder.buffer[byteBuilder.position++] = value;
   }

   @Override
   public final void writeTo(StructureEncoder encoder, Object content, int size) {
      byte[] bytes = ((ByteStorage) content).storage;

      // Only the first size bytes are encoded, so size must not exceed the storage length or
      // indexing throws.
      for(int index = 0; index < size; ++index) {
         encoder.inlineEncoderAt(this.descriptor, index).encodeByte(bytes[index]);
      }

   }

   @Override
   public final Object toBuilder(Object content) {
      byte[] data = ((ByteStorage) content).storage;
      ByteArrayBuilder builder = new ByteArrayBuilder();
      // The builder starts out sharing the storage array, with position at its length so existing
      // bytes count as written; ensureCapacity(10) is then applied to it.
      builder.buffer = data;
      builder.position = data.length;
      builder.ensureCapacity(10);
      return builder;
   }

   @Override
   public final int getSerializedSize(Object content) {
      return ((ByteStorage) content).storage.length;
   }

   @Override
   public final Object newEmpty() {
      byte[] empty = new byte[0];
      return new ByteStorage(empty);
   }
}
