/*
 * Supplies a shared 32-bit hash function whose newHasher returns a fresh Crc32cHasher for each
 * hashing run.
 */
package unnamed;

import com.google.common.hash.Hasher;

public final class Crc32cHashFunction extends ChecksumHashFunctionBase {
    public static final Crc32cHashFunction INSTANCE = new Crc32cHashFunction();

    public Crc32cHashFunction() {
        super(0);
    }

    @Override
    public final int bits() {
        return 32;
    }

    @Override
    public final Hasher newHasher() {
        Crc32cHasher hasher = new Crc32cHasher(16, 16);
        // Each field is reset so a returned hasher starts unfinished, with an empty bit buffer and
        // nothing processed, and its running state set to a fixed seed.
        hasher.finished = false;
        hasher.state = -287056435;
        hasher.buffer = 0;
        hasher.bufferBits = 0;
        hasher.processed = 0;
        return hasher;
    }

    @Override
    public final String toString() {
        return "Hashing.crc32c()";
    }
}
