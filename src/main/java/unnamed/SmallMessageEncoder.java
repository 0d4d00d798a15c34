/*
 * Singleton encoder whose static block builds three ProtoTag components with tags 1 to 3. encode
 * throws NullPointerException for a null value and ClassCastException otherwise.
 */
package unnamed;

public final class SmallMessageEncoder implements Encoder {
    public static final SmallMessageEncoder INSTANCE = new SmallMessageEncoder();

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
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            EncodeWriter w = (EncodeWriter) writer;
            // By language rules, throwing null raises NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }
}
