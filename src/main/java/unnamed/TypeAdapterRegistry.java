/*
 * Holds a singleton Encoder and, when the class loads, registers three ComponentType entries with
 * ids 1, 2 and 3 under the default creation policy.
 */
package unnamed;

public final class TypeAdapterRegistry implements Encoder {
  /**
   * Static initializers run in textual order, so INSTANCE exists before the registrations below
   * run.
   */
  public static final TypeAdapterRegistry INSTANCE = new TypeAdapterRegistry();

  static {
    ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new ComponentEntry(1, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new ComponentEntry(2, CreationPolicy.DEFAULT)));
    ComponentRegistry.register(ComponentBuilder.create(ComponentType.class, new ComponentEntry(3, CreationPolicy.DEFAULT)));
  }

  @Override
  public final void encode(Object src, Object writer) {
    // Writing is never supported: every path ends in an exception.
    if (src == null) {
      EncodeWriter encodeWriter = (EncodeWriter) writer;
      throw null;
    }
    throw new ClassCastException();
  }
}
