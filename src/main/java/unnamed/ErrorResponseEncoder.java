/*
 * Writes an ErrorResponse to an EncodingContext as a single field, errorCode, through a shared
 * descriptor whose registration options carry index 1.
 */
package unnamed;

public final class ErrorResponseEncoder implements Encoder {
    public static final ErrorResponseEncoder INSTANCE = new ErrorResponseEncoder();

    public static final FieldDescriptor ERROR_CODE_DESCRIPTOR = new FieldDescriptor("errorCode", DateFormatter.copyOf(ClassMapHelper.hashMapOf(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT))));

    @Override
    public final void encode(Object value, Object context) {
        ErrorResponse response = (ErrorResponse) value;
        ((EncodingContext) context).add(ERROR_CODE_DESCRIPTOR, response.errorCode);
    }
}
