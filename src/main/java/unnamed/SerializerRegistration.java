/*
 * Singleton encoder whose static initializer registers two component descriptors for OoEvent,
 * using field options 1 and 2 in default encode mode.
 */
package unnamed;

public final class SerializerRegistration implements Encoder {
  public static final SerializerRegistration INSTANCE = new SerializerRegistration();

    @Override
  public void encode(Object value, Object writer) {
        if (value == null) {
      EncoderContext context = (EncoderContext) writer;
      throw null;
        }

    throw new ClassCastException();
  }

  static {
    // Both registrations run once, when the class initializes, which also happens on first access
    // to INSTANCE.
    ComponentRegistry.register(
        ComponentBuilder.component(
            OoEvent.class,
            new FieldOptions(
                1, OoEncodeMode.DEFAULT)));
    ComponentRegistry.register(
        ComponentBuilder.component(
            OoEvent.class,
            new FieldOptions(
                2, OoEncodeMode.DEFAULT)));
  }
}
