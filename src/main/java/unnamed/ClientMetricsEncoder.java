package unnamed;

public final class ClientMetricsEncoder implements MessageEncoder {
   /**
    * Stateless shared instance.
    */
   public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();

   static {
      // Runs once, when the class is first loaded.
      FieldKey.create("clientMetrics");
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
