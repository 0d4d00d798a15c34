/*
 * Registers four component entries, numbered 1 through 4, each with the default creation policy,
 * when the class is first initialized. The class also exposes a single shared instance that serves
 * as an encoder.
 */
package unnamed;

public final class JsonTypeRegistrar implements Encoder {

  static {
    // Static initializers run in source order, so these four registrations finish before INSTANCE
    // is constructed and before any caller can reach it.
    ComponentRegistry.register(
        ComponentBuilder.build(
            ComponentType.class,
            new RegistrationOptions(
                    1,
                    CreationPolicy.DEFAULT)));
    ComponentRegistry.register(
        ComponentBuilder.build(
            ComponentType.class,
            new RegistrationOptions(
                    2,
                    CreationPolicy.DEFAULT)));
    ComponentRegistry.register(
        ComponentBuilder.build(
            ComponentType.class,
            new RegistrationOptions(
                    3,
                    CreationPolicy.DEFAULT)));
    ComponentRegistry.register(
        ComponentBuilder.build(
            ComponentType.class,
            new RegistrationOptions(
                    4,
                    CreationPolicy.DEFAULT)));
  }

  /**
   * One shared instance is created per class load; all callers use this object.
   */
  public static final JsonTypeRegistrar INSTANCE = new JsonTypeRegistrar();

  // Never succeeds: a null value fails after the context cast, any other value is rejected.
  @Override
  public final void encode(Object value, Object encoderType) {
    if (value == null) {
      EncodingContext context = (EncodingContext) encoderType;
      throw null;
    }
    throw new ClassCastException();
  }
}
