/*
 * Registers eleven component-type entries when the class loads and serves as an encoder whose
 * encode never returns normally.
 */
package unnamed;

public final class ExtensionRegistrar2 implements Encoder {
  public static final ExtensionRegistrar2 INSTANCE = new ExtensionRegistrar2();

  static {
    // Static initializers run in textual order, so INSTANCE already exists when the entries are
    // created.
    initialize();
  }

  public ExtensionRegistrar2() {}

  @Override
  public final void encode(Object o, Object refs) {
    // A null o throws NullPointerException, but the cast of refs runs first, so a refs of another
    // type throws ClassCastException instead.
    if (o == null) {
      EncoderContext context = (EncoderContext) refs;
      throw null;
    }
    // Every non-null o ends here.
    throw new ClassCastException();
  }

  // Creates the entries for tags 1 to 11; the results are not kept.
  private static void initialize() {
    // Each call builds a one-entry map from the ComponentType class to an implementation carrying
    // tag n and the default creation policy.
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(1, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(2, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(3, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(4, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(5, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(6, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(7, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(8, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(9, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(10, CreationPolicy.DEFAULT)));
    ConfigRegistry.create(ClassMapHelper.mapOf(ComponentType.class, new ComponentTypeImpl(11, CreationPolicy.DEFAULT)));
  }
}
