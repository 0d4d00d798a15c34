/*
 * Stateless singleton that writes a RecognitionLogEvent's three fields into an EncodeWriter, one
 * add call per field. Each field is paired with a static FieldDescriptor holding its name and
 * RegistrationOptions numbered 1, 2 and 3.
 */
package unnamed;

public final class ImageRecognitionEncoder implements Encoder {
    public static final ImageRecognitionEncoder INSTANCE = new ImageRecognitionEncoder();

    /**
     * Each descriptor's metadata is built once at class load and wrapped in an unmodifiable copy.
     */
    public static final FieldDescriptor inferenceCommonLogEventField =
            new FieldDescriptor(
                    "inferenceCommonLogEvent",
                    DateFormatter.unmodifiableCopy(
                            ComponentBuilder.mapOf(
                                    ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT))));
    public static final FieldDescriptor imageInfoField =
            new FieldDescriptor(
                    "imageInfo",
                    DateFormatter.unmodifiableCopy(
                            ComponentBuilder.mapOf(
                                    ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT))));
    public static final FieldDescriptor recognizerOptionsField =
            new FieldDescriptor(
                    "recognizerOptions",
                    DateFormatter.unmodifiableCopy(
                            ComponentBuilder.mapOf(
                                    ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT))));

    @Override
    public final void encode(Object obj, Object objectEncoderContext) {
        // Both casts throw ClassCastException on other types; fields are added in the order of
        // their descriptor numbers.
        RecognitionLogEvent clearcutEvent = (RecognitionLogEvent) obj;
        EncodeWriter encoderContext = (EncodeWriter) objectEncoderContext;
        encoderContext.add(
                inferenceCommonLogEventField, clearcutEvent.inferenceCommonLogEvent);
        encoderContext.add(
                imageInfoField, clearcutEvent.imageInfo);
        encoderContext.add(
                recognizerOptionsField, clearcutEvent.recognizerOptions);
    }
}
