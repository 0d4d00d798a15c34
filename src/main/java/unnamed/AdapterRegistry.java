/*
 * Maps types to encoders, with the constructor seeding a separate defaults map with shared
 * adapters for String, Boolean and Date. Each put into one map is paired with a removal of that
 * type from the other, so a type is found in at most one of them. Registering a custom encoder
 * therefore replaces a default.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class AdapterRegistry implements EncoderRegistry {
   public static final ObjectCreator DEFAULT_FACTORY = new ObjectCreator(0);
   public static final PrimitiveAdapter STRING_ADAPTER = new PrimitiveAdapter(0);
   public static final PrimitiveAdapter BOOLEAN_ADAPTER = new PrimitiveAdapter(1);
   public static final DateAdapter DATE_ADAPTER = new DateAdapter();
   public final HashMap adapters = new HashMap();
   public final HashMap defaults = new HashMap();
   public final ObjectCreator defaultCreator;
   public boolean serializeNulls;

   public AdapterRegistry() {
      this.defaultCreator = DEFAULT_FACTORY;
      this.serializeNulls = false;
      this.defaults.put(String.class, STRING_ADAPTER);
      this.adapters.remove(String.class);
      this.defaults.put(Boolean.class, BOOLEAN_ADAPTER);
      this.adapters.remove(Boolean.class);
      this.defaults.put(Date.class, DATE_ADAPTER);
      this.adapters.remove(Date.class);
   }

   /**
    * Returns this registry so that registrations can be chained.
    */
   @Override
   public final EncoderRegistry register(Class type, Encoder encoder) {
      this.adapters.put(type, encoder);
      this.defaults.remove(type);
      return this;
   }

}
