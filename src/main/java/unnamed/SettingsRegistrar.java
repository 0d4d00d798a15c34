/*
 * A singleton Encoder whose static initializer registers component builders when the class is
 * first initialized.
 */
package unnamed;

public final class SettingsRegistrar implements Encoder {
   public static final SettingsRegistrar INSTANCE = new SettingsRegistrar();

   @Override
   public final void encode(Object value, Object context) {
      if (value == null) {
         EncodingContext encodingContext = (EncodingContext) context;
         throw null;
      }
      throw new ClassCastException();
   }

   static {
      // Runs once, at class initialization. The five registrations differ only in the first
      // RegistrationOptions argument, 1 through 5, and all use CreationPolicy.DEFAULT with
      // ComponentType.class.
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
   }

}
