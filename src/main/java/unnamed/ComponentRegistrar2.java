/*
 * Encoder singleton whose class initialization registers two EventProperty descriptors, numbered 1
 * and 2, in default mode; encode always throws.
 */
package unnamed;

public final class ComponentRegistrar2 implements Encoder {
   public static final ComponentRegistrar2 INSTANCE = new ComponentRegistrar2();

   static {
      ComponentRegistry.register(ComponentBuilder.describe(EventProperty.class, new PropertyOptions(1, PropertyMode.DEFAULT)));
      ComponentRegistry.register(ComponentBuilder.describe(EventProperty.class, new PropertyOptions(2, PropertyMode.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // A null value raises NullPointerException through throw null, and any other value raises
      // ClassCastException.
      if (value == null) {
         EncoderContext encoderContext = (EncoderContext) context;
         throw null;
      }
      throw new ClassCastException();
   }
}
