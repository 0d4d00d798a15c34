/*
 * Creates Encoder2 instances that all share one buffer pool and one config, but only for encodings
 * contained in the set supplied at construction.
 */
package unnamed;

import java.util.Set;

public final class EncoderFactory implements EncoderFactoryApi {
    public final CompositeBufferPool bufferPool;
    public final Set<Encoding> encodings;
    public final EncoderConfig config;

    public EncoderFactory(Set<Encoding> set, CompositeBufferPool compositeBufferPool, EncoderConfig encoderConfig) {
        this.encodings = set;
        this.bufferPool = compositeBufferPool;
        this.config = encoderConfig;
    }

    public final Encoder2 create(
            String tag,
            Encoding encoding,
            EncodeOptions encodeOptions) {
        // An unsupported encoding is reported through Log2 together with the supported set and
        // yields null, so callers must check the result.
        if (encodings.contains(encoding)) {
            return new Encoder2(
                bufferPool,
                tag,
                encoding,
                encodeOptions,
                config);
        } else {
            Log2.report("%s is not supported byt this factory. Supported encodings are: %s.", new Object[]{encoding, encodings});
            return null;
        }
    }
}
