/*
 * While the class loads, builds five encoder maps for Item, one for each ConfigEntry number 1 to 5
 * with EncodeMode.DEFAULT, and passes each to ComponentRegistry.unmodifiableCopy. encode never
 * returns normally: a null value reaches throw null, which raises NullPointerException, and any
 * other value raises ClassCastException.
 */
package unnamed;

public final class ConfigEncoderRegistrar implements Encoder {
   public static final ConfigEncoderRegistrar instance = new ConfigEncoderRegistrar();

   static {
      Class type = Item.class;
      EncodeMode mode = EncodeMode.DEFAULT;
      ComponentRegistry.unmodifiableCopy(ComponentBuilder.encoderMap(type, new ConfigEntry(1, mode)));
      type = Item.class;
      mode = EncodeMode.DEFAULT;
      ComponentRegistry.unmodifiableCopy(ComponentBuilder.encoderMap(type, new ConfigEntry(2, mode)));
      type = Item.class;
      mode = EncodeMode.DEFAULT;
      ComponentRegistry.unmodifiableCopy(ComponentBuilder.encoderMap(type, new ConfigEntry(3, mode)));
      type = Item.class;
      mode = EncodeMode.DEFAULT;
      ComponentRegistry.unmodifiableCopy(ComponentBuilder.encoderMap(type, new ConfigEntry(4, mode)));
      type = Item.class;
      mode = EncodeMode.DEFAULT;
      ComponentRegistry.unmodifiableCopy(ComponentBuilder.encoderMap(type, new ConfigEntry(5, mode)));
   }

   @Override
   public final void encode(Object value, Object target) {
      if (value == null) {
         EncodeWriter writer = (EncodeWriter)target;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }
}
