/*
 * Request body that sends length bytes of a byte array starting at offset, reports length as its
 * content length and returns a fixed media type.
 */
package unnamed;

public final class ByteArrayRequestBody extends RequestPayload {
    private final int length;
    private final ContentMediaType contentType;
    private final byte[] content;
    private final int offset;

    @Override
    public final long contentLength() {
        return this.length;
    }

    @Override
    public final ContentMediaType contentType() {
        return this.contentType;
    }

    @Override
    public final void writeTo(BufferedSink bufferedSink) {
        bufferedSink.writeRange(this.offset, this.length, this.content);
    }

    /**
     * Length comes before offset here, while writeRange takes offset first. The array is kept by
     * reference, so changes made before writeTo are sent.
     */
    public ByteArrayRequestBody(ContentMediaType mediaType, byte[] bytes, int length, int offset) {
        this.contentType = mediaType;
        this.length = length;
        this.content = bytes;
        this.offset = offset;
    }
}
