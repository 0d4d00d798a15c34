/*
 * Encoder that writes one named field, the origin associated product id, from a product value to
 * the writer.
 */
package unnamed;

public final class OriginAssociatedProductEncoder implements Encoder {
    public static final OriginAssociatedProductEncoder INSTANCE = new OriginAssociatedProductEncoder();
    public static final FieldDescriptor originAssociatedProductIdField = FieldDescriptor.of("originAssociatedProductId");

    @Override
    public void encode(Object value, Object context) {
        OriginAssociatedProduct product = (OriginAssociatedProduct) value;
        EncodeWriter writer = (EncodeWriter) context;
        // The value must be an OriginAssociatedProductValue or the cast fails; a null id is passed
        // to the writer as is.
        Integer originAssociatedProductId = ((OriginAssociatedProductValue) product).originAssociatedProductId;
        writer.add(originAssociatedProductIdField, originAssociatedProductId);
    }

}
