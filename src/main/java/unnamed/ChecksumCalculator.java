/*
 * Streams a file through a 64 KiB buffer into a seeded Murmur3 hasher and wraps the 32-bit result
 * in a Checksum. Read errors propagate as IOException.
 */
package unnamed;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Checksums a file's contents (seeded 32-bit MurmurHash3 over all its bytes). */
public final class ChecksumCalculator {
    private ChecksumCalculator() {
    }

    public static Checksum compute(File file, ChecksumSeed seed) throws IOException {
        Hasher hasher = Hashing.murmur3_32_fixed(seed.seed).newHasher();
        byte[] buf = new byte[65536];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            // Stops at end of file, when read returns -1. Only the n bytes just read are hashed,
            // never the stale rest of the buffer.
            while ((n = in.read(buf)) > 0)
                hasher.putBytes(buf, 0, n);
        }
        return new Checksum(hasher.hash().asInt());
    }
}
