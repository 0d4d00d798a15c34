/*
 * Registers three component builders when the class is initialised and exposes one shared encoder
 * instance. Its encode method never returns normally.
 */
package unnamed;

public final class EncoderRegistrar5 implements Encoder {
   public static final EncoderRegistrar5 INSTANCE = new EncoderRegistrar5();

   static {
      ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value ends in a NullPointerException from throw null; any other value ends in a
      // ClassCastException.
      if (value == null) {
         EncodeWriter writer = (EncodeWriter)context;
         throw null;
      }

      throw new ClassCastException();
   }
}
