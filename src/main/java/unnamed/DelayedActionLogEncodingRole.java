// Library role moved out of DelayedAction (log event byte/JSON encoding of the bundled logging library); no app code encodes through DelayedAction.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

final class DelayedActionLogEncodingRole {
    /**
     * Must hold a LogEvent before either encode method runs, since both cast it without a check.
     */
    public Object value;
    /**
     * Must hold LogOptions; both methods change it in place (jsonEncoded, includeExtras) before
     * wrapping it for the event.
     */
    public Object extra;

    /**
     * Always takes the binary path: the options are marked as not JSON and lose their extras, the
     * event gets a ByteLogOptions wrapper, and a ByteLogRecord built from the event is written by
     * the encoder registered for its class under a ProtoEncoderConfig(0).
     */
    public byte[] byteEncode() {
        ByteLogEncoding encoding = ByteLogEncoding.INSTANCE;
        LogEvent event = (LogEvent) this.value;
        ((LogOptions) this.extra).jsonEncoded = false;
        LogOptions options = (LogOptions) this.extra;
        options.includeExtras = Boolean.FALSE;
        event.options = new ByteLogOptions(options);
        ByteLogEncoding.ensureInitialized();
        ByteLogRecord record = new ByteLogRecord(event);
        ProtoEncoderConfig config = new ProtoEncoderConfig(0);
        encoding.configure(config);
        // HashMap's copy constructor makes shallow copies, so the context and the lookup below use
        // these copies rather than the config's own maps.
        HashMap objectEncoders = new HashMap<>(config.objectEncoders);
        HashMap valueEncoders = new HashMap<>(config.valueEncoders);
        // Output is gathered in memory; after an IOException the bytes written up to that point
        // are what gets returned.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ProtoEncoderContext context = new ProtoEncoderContext(byteOutputStream, objectEncoders, valueEncoders);
            // Only the encoder registered for the record class is used; without one the encode
            // fails.
            MessageEncoder encoder = (ProtoMessageEncoder) objectEncoders.get(ByteLogRecord.class);
            if (encoder == null) {
                throw new EncoderException("No encoder for ".concat(String.valueOf(ByteLogRecord.class)));
            }
            encoder.encode(record, context);
        } catch (IOException e) {
            // write errors keep whatever was written so far
        }
        return byteOutputStream.toByteArray();
    }

    /**
     * A format of 0 gives JSON text as UTF-8 bytes; any other value gives the binary form under
     * ProtoEncoderConfig(1).
     */
    public byte[] encode(int format) {
        TextLogEncoding encoding = TextLogEncoding.INSTANCE;
        LogEvent event = (LogEvent) this.value;
        ((LogOptions) this.extra).jsonEncoded = 1 == (format ^ 1);
        LogOptions options = (LogOptions) this.extra;
        options.includeExtras = Boolean.FALSE;
        event.options = new TextLogOptions(options);
        TextLogEncoding.ensureInitialized();
        if (format == 0) {
            LogRecord record = new LogRecord(event);
            JsonEncoderConfig config = new JsonEncoderConfig();
            encoding.configure(config);
            // Null fields are left out of the JSON output.
            config.ignoreNullValues = true;
            StringWriter writer = new StringWriter();
            try {
                // Unlike the binary path, the context gets the config's maps directly, not copies.
                JsonEncodingContext context = new JsonEncodingContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
                context.add(record);
                // The context is closed before the writer is flushed, and the text is read from
                // the StringWriter only after both.
                context.close();
                context.writer.flush();
            } catch (IOException e) {
                // write errors keep whatever was written so far
            }
            try {
                // The text is always returned as UTF-8 bytes.
                return writer.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset on every Java platform, but getBytes(String)
                // declares the checked exception, so it is rethrown unchecked.
                throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
            }
        }

        // Reached for every format other than 0.
        LogRecord record = new LogRecord(event);
        ProtoEncoderConfig config = new ProtoEncoderConfig(1);
        encoding.configure(config);
        HashMap objectEncoders = new HashMap<>(config.objectEncoders);
        HashMap valueEncoders = new HashMap<>(config.valueEncoders);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ProtoStreamContext context = new ProtoStreamContext(byteOutputStream, objectEncoders, valueEncoders);
            // Same lookup rule as in byteEncode, keyed here by LogRecord.
            MessageEncoder encoder = (ProtoMessageEncoder) objectEncoders.get(LogRecord.class);
            if (encoder == null) {
                throw new EncoderException("No encoder for ".concat(String.valueOf(LogRecord.class)));
            }
            encoder.encode(record, context);
        } catch (IOException e) {
            // write errors keep whatever was written so far
        }
        return byteOutputStream.toByteArray();
    }
}
