/*
 * Singleton Encoder whose class loading registers three ComponentType builders, which differ only
 * in their first RegistrationOptions value.
 */
package unnamed;

public final class TypeBridgeRegistry implements Encoder {
  public static final TypeBridgeRegistry INSTANCE = new TypeBridgeRegistry();

  static {
    ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(ComponentBuilder.of(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // encode never returns normally: null ends in a NullPointerException, any other value in a
    // ClassCastException.
    if (value == null) {
      EncodeWriter writer = (EncodeWriter) context;
      throw null;
    }
    throw new ClassCastException();
  }
}
