/*
 * Registers six ProtoField components, tagged 1 through 6 with default integer encoding, with
 * ComponentRegistry once when the class is initialized, and exposes a single shared INSTANCE as an
 * Encoder whose encode call always throws.
 */
package unnamed;

public final class FeatureRegistry implements Encoder {
    public static final FeatureRegistry INSTANCE = new FeatureRegistry();

    // The value can never be of the encoded type: null fails on use, anything else fails the cast.
    @Override
    public void encode(Object value, Object output) {
        if (value == null) {
            EncodeWriter writer = (EncodeWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Static initializers run in textual order, so INSTANCE exists before these registrations;
        // each call builds a fresh ProtoFieldValue, and the tags differ only by number.
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(1, IntegerEncoding.DEFAULT) ) );
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(2, IntegerEncoding.DEFAULT) ) );
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(3, IntegerEncoding.DEFAULT) ) );
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(4, IntegerEncoding.DEFAULT) ) );
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(5, IntegerEncoding.DEFAULT) ) );
        ComponentRegistry.register(ComponentBuilder.component(ProtoField.class,
                new ProtoFieldValue(6, IntegerEncoding.DEFAULT) ) );
    }
}
