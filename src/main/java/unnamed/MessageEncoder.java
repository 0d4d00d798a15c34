/*
 * Singleton encoder whose static block builds five ProtoTag components with tags 1 to 5 and
 * default encoding, passing each through ComponentRegistry.unmodifiableCopy. encode never returns
 * normally: a null value ends in NullPointerException, and any other value ends in
 * ClassCastException.
 */
package unnamed;

public final class MessageEncoder implements Encoder {
  public static final MessageEncoder INSTANCE = new MessageEncoder();

  static {
    ComponentRegistry.unmodifiableCopy(
      ComponentBuilder.build(
        ProtoTag.class,
        new ProtoTagImpl(1, ProtoTagEncoding.DEFAULT)));
    ComponentRegistry.unmodifiableCopy(
      ComponentBuilder.build(
        ProtoTag.class,
        new ProtoTagImpl(2, ProtoTagEncoding.DEFAULT)));
    ComponentRegistry.unmodifiableCopy(
      ComponentBuilder.build(
        ProtoTag.class,
        new ProtoTagImpl(3, ProtoTagEncoding.DEFAULT)));
    ComponentRegistry.unmodifiableCopy(
      ComponentBuilder.build(
        ProtoTag.class,
        new ProtoTagImpl(4, ProtoTagEncoding.DEFAULT)));
    ComponentRegistry.unmodifiableCopy(
      ComponentBuilder.build(
        ProtoTag.class,
        new ProtoTagImpl(5, ProtoTagEncoding.DEFAULT)));
  }

  @Override public final void encode(Object value, Object writer) {
    if (value == null) {
      EncodeWriter w = (EncodeWriter) writer;
      // By language rules, throwing null raises NullPointerException.
      throw null;
    }
    throw new ClassCastException();
  }
}
