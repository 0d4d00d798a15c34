/*
 * An Encoder singleton that registers an OoEvent descriptor with ComponentRegistry when the class
 * loads. encode writes nothing: it throws NullPointerException for a null value and
 * ClassCastException for any other.
 */
package unnamed;

public final class RequestEncoder implements Encoder {
   public static final RequestEncoder INSTANCE = new RequestEncoder();

   static {
      Class<OoEvent> eventClass = OoEvent.class;
      OoEncodeMode encodeMode = OoEncodeMode.DEFAULT;
      ComponentRegistry.register(ComponentBuilder.descriptorFor(eventClass, new ProtoField(1, encodeMode)));
   }

   @Override
   public final void encode(Object value, Object writer) {
      if(value == null) {
         EncodeWriter encodeWriter = (EncodeWriter)writer;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }
}
