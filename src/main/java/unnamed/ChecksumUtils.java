/*
 * Computes a CRC-32 over a file's full contents in 64 KiB reads, returning 0 instead of throwing
 * on a read error.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksum of a file's bytes, used to tell whether a file changed on disk.
 */
public final class ChecksumUtils {
    private ChecksumUtils() {
    }

    // CRC-32 over the whole file; 0 when the file cannot be read.
    public static int compute(File file) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                crc.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return 0;
        }
        // getValue holds the unsigned 32-bit CRC in a long. The cast keeps those bits, so
        // 0xFFFFFFFF becomes -1.
        return (int) crc.getValue();
    }
}
