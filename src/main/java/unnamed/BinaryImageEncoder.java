/*
 * Writes an event record's base address, size, name and uuid as four named fields through an
 * EncodeWriter, using one shared stateless instance.
 */
package unnamed;

public final class BinaryImageEncoder implements Encoder {
   public static final FieldDescriptor BASE_ADDRESS_DESCRIPTOR = FieldDescriptor.of("baseAddress");
   public static final FieldDescriptor SIZE_DESCRIPTOR = FieldDescriptor.of("size");
   public static final FieldDescriptor NAME_DESCRIPTOR = FieldDescriptor.of("name");
   public static final FieldDescriptor UUID_DESCRIPTOR = FieldDescriptor.of("uuid");
   public static final BinaryImageEncoder INSTANCE = new BinaryImageEncoder();

   @Override
   public final void encode(Object image0, Object image) {
      // Both arguments are cast unchecked, so a wrong type throws ClassCastException before
      // anything is written.
      EventRecord record = (EventRecord)image0;
      EncodeWriter writer = (EncodeWriter)image;
      long value = ((EventData)record).baseAddress;
      writer.writeLong(BASE_ADDRESS_DESCRIPTOR, value);
      value = ((EventData)record).size;
      writer.writeLong(SIZE_DESCRIPTOR, value);
      writer.writeValue(NAME_DESCRIPTOR, ((EventData)record).name);
      String uuid = ((EventData)record).uuid;
      byte[] uuidBytes;
      // A null uuid is passed on as a null byte array; otherwise its UTF-8 bytes are written.
      if(uuid != null) {
         uuidBytes = uuid.getBytes(Charsets.UTF_8);
      } else {
         uuidBytes = null;
      }

      writer.writeValue(UUID_DESCRIPTOR, uuidBytes);
   }
}
