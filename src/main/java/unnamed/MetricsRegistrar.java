/*
 * Encoder singleton whose class initialization builds three field descriptors, tagged 3, 4 and 5,
 * each with the default integer encoding.
 */
package unnamed;

public final class MetricsRegistrar implements Encoder
{
    public static final MetricsRegistrar INSTANCE = new MetricsRegistrar();

    static {
        // Each descriptor pairs the FieldTag annotation type with a FieldTagImpl of one tag
        // number, wrapped in a one-entry map.
        FieldDescriptors.create(MapUtils.singleton(FieldTag.class, new FieldTagImpl(3, IntEncoding.DEFAULT)));
        FieldDescriptors.create(MapUtils.singleton(FieldTag.class, new FieldTagImpl(4, IntEncoding.DEFAULT)));
        FieldDescriptors.create(MapUtils.singleton(FieldTag.class, new FieldTagImpl(5, IntEncoding.DEFAULT)));
    }

    @Override
    public final void encode(final Object o, final Object o2) {
        if (o == null) {
            final EncoderContext context = (EncoderContext) o2;
            throw null;
        }
        throw new ClassCastException();
    }
}
