/*
 * Encoder that accepts no input: a null value raises NullPointerException through throw null, and
 * any other value raises ClassCastException.
 */
package unnamed;

public final class DefaultRegistrar3 implements Encoder {
    public static final DefaultRegistrar3 INSTANCE = new DefaultRegistrar3();

    @Override
    public final void encode(Object fieldAccess, Object fieldEncoder) {
        if (fieldAccess == null) {
            EncodingContext ctx = (EncodingContext) fieldEncoder;
            // nothing can be encoded from a null value
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Loading the class registers two entries keyed by Message2, with option values 1 and 2
        // and default cardinality.
        ConfigRegistry.register(ClassMapHelper.keyed(Message2.class, new FieldOptions(1, Cardinality.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.keyed(Message2.class, new FieldOptions(2, Cardinality.DEFAULT)));
    }
}
