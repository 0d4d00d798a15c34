/*
 * Encoder singleton whose static initializer registers three ColumnType components, with indexes
 * 1, 2 and 3, under the default creation policy; encode always throws.
 */
package unnamed;

public final class ServiceRegistrar implements Encoder {
   public static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

   static {
      ComponentRegistry.register(ComponentBuilder.component(ColumnType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.component(ColumnType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.component(ColumnType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value raises NullPointerException through throw null, and every other value raises
      // ClassCastException.
      if (value == null) {
         EncoderContext encoderContext = (EncoderContext) context;
         throw null;
      }
      throw new ClassCastException();
   }
}
