/*
 * Serializes String values: deserialize reads with decodeString, serialize casts and writes with
 * encodeString, and the descriptor is a primitive STRING descriptor named "kotlin.String", created
 * in the static block.
 */
package unnamed;

public final class StringSerializer implements KSerializer {
   public static final StringSerializer INSTANCE;
   public static final PrimitiveSerialDescriptor descriptor;

   @Override
   public final Object deserialize(Decoder decoder) {
      return decoder.decodeString();
   }

   @Override
   public final void serialize(Encoder3 encoder, Object value) {
      // A value that is not a String fails with ClassCastException before the encoder is called.
      encoder.encodeString((String)value);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      StringSerializer instance = new StringSerializer();
      INSTANCE = instance;
      descriptor = new PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING);
   }
}
