/*
 * Shared MessageEncoder singleton whose class initialization registers component descriptors.
 */
package unnamed;

public final class ProtoMetricEncoder implements MessageEncoder {
   public static final ProtoMetricEncoder INSTANCE = new ProtoMetricEncoder();

   static {
      // Registers two descriptors that differ only in the first RegistrationOptions argument, 1
      // and 2, both with CreationPolicy.DEFAULT.
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
   }

   // Only a null value reaches the writer; any other value is rejected.
   @Override
   public final void encode(Object object, Object writerObject) {
      if(object == null) {
         EncodeWriter writer = (EncodeWriter)writerObject;
         throw null;
      }

      throw new ClassCastException();
   }
}
