package unnamed;

/**
 * Writes a Report's files and orgId fields, in that order, to the given writer.
 */
public final class ReportRequestEncoder implements Encoder {

    public static final ReportRequestEncoder INSTANCE = new ReportRequestEncoder();
    public static final FieldDescriptor FILES_DESCRIPTOR = FieldDescriptor.of("files");
    public static final FieldDescriptor ORG_ID_DESCRIPTOR = FieldDescriptor.of("orgId");

    /**
     * @param object        Input object that needs to be encoded.
     * @param objectEncoder Writer that receives the fields of the object.
     */
    @Override
    public final void encode(Object object, Object objectEncoder) {
        // The writer must be an EncodeWriter and the object a Report, or the casts throw.
        EncodeWriter encodeWriter = (EncodeWriter) objectEncoder;
        encodeWriter.add(FILES_DESCRIPTOR, ((Report) object).files);
        encodeWriter.add(ORG_ID_DESCRIPTOR, ((Report) object).orgId);
    }
}
