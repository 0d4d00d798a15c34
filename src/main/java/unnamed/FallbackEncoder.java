/*
 * Encoder that never succeeds: a null value raises NullPointerException through throw null, and
 * any other value raises ClassCastException. Its static block freezes an OoField encoder config
 * when the class loads.
 */
package unnamed;

public final class FallbackEncoder implements Encoder {
   public static final FallbackEncoder INSTANCE = new FallbackEncoder();

   static {
      Class<OoField> fieldType = OoField.class;
      OoEncodeMode mode = OoEncodeMode.DEFAULT;
      FieldProperties.freeze(PropertyMaps.of(fieldType, new OoEncoderConfig(1, mode)));
   }

   @Override
   public final void encode(Object value, Object dst) {
      if(value == null) {
         EncodeWriter writer = (EncodeWriter)dst;
         throw null;
      }
      throw new ClassCastException();
   }
}
