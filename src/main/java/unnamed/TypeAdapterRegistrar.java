/*
 * Registers four descriptors for ComponentType at class load, numbered 1 to 4, each with the
 * default creation policy. encode writes nothing: a null value throws NullPointerException and any
 * other value throws ClassCastException.
 */
package unnamed;

public final class TypeAdapterRegistrar implements Encoder {

  public static final TypeAdapterRegistrar INSTANCE = new TypeAdapterRegistrar();

  static {
    // The static block runs once, when the class is first initialized, for example on first access
    // to INSTANCE.
    ComponentRegistry.register(DescriptorFactory.forComponent(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(DescriptorFactory.forComponent(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(DescriptorFactory.forComponent(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(DescriptorFactory.forComponent(ComponentType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object output) {
    if (value == null) {
      EncodeWriter writer = (EncodeWriter) output;
      throw null;
    }
    throw new ClassCastException();
  }
}
