package unnamed;

/**
 * Registers three ComponentType options, ids 1 to 3, once when the class loads. encode always
 * throws, whatever it is given.
 */
public final class FeatureMapConfigurator implements Encoder {
  public static final FeatureMapConfigurator INSTANCE = new FeatureMapConfigurator();

  static {
    ConfigRegistry.register(ClassMapHelper.mapOf(ComponentType.class,
            new RegistrationOptions(1, CreationPolicy.DEFAULT)));
    ConfigRegistry.register(ClassMapHelper.mapOf(ComponentType.class,
            new RegistrationOptions(2, CreationPolicy.DEFAULT)));
    ConfigRegistry.register(ClassMapHelper.mapOf(ComponentType.class,
            new RegistrationOptions(3, CreationPolicy.DEFAULT)));
  }

  @Override
  public void encode(Object obj, Object context) {
      if (obj == null) {
          EncodingContext encodingContext = (EncodingContext) context;
          throw null;
      }
      throw new ClassCastException();
  }
}
