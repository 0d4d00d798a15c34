/*
 * Registers one descriptor for Item at class load. encode never writes anything: a null value
 * throws NullPointerException and any other value throws ClassCastException.
 */
package unnamed;

public final class ProtoRegistrar2 implements Encoder {

  public static final ProtoRegistrar2 INSTANCE = new ProtoRegistrar2();

  static {
    ComponentRegistry.register(DescriptorFactory.forItem(Item.class, new ConfigEntry(1, EncodeMode.DEFAULT)));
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
