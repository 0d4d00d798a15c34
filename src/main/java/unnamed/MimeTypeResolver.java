package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Detects the character encoding of a file's bytes
public final class MimeTypeResolver {
    // char encoding scheme probers
    public static final List PROBERS;
    public byte[] buffer; // first bytes of the input, at most 8000
    public short[] byteCounts; // count of occurrences of each distinct byte value
    public boolean hasC1Bytes; // does input contain bytes >= 0x80 and <= 0x9f, C1 codes?
    public byte[] input; // raw input data
    public int bufferLength; // number of bytes of data in the buffer
    public int inputLength; // raw input byte count

    static {
        // List of Charset recognizers
        ArrayList probers = new ArrayList();
        // Collections.sort is stable and reverse then flips it, so among equally ranked matches
        // the prober added later wins.
        probers.add(new DetectorProbe(new Utf8Prober()));
        probers.add(new DetectorProbe(new MultiByteProber(0)));
        probers.add(new DetectorProbe(new MultiByteProber(1)));
        probers.add(new DetectorProbe(new SingleByteProber(0)));
        probers.add(new DetectorProbe(new SingleByteProber(1)));
        probers.add(new DetectorProbe(new SingleByteProber(2)));
        PROBERS = Collections.unmodifiableList(probers);
    }

    /**
     * Reads the whole file into memory. Returns null when nothing matches, on any exception, or on
     * OutOfMemoryError.
     */
    public static String detectFile(String filePath) {
        try {
            File file = new File(filePath);
            int fileSize = (int) file.length();
            byte[] data = new byte[fileSize];

            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(data);
            dis.close();

            MimeTypeResolver detector = new MimeTypeResolver();
            // Only the first 8000 bytes are ever examined.
            detector.buffer = new byte[8000];
            detector.byteCounts = new short[256];
            detector.hasC1Bytes = false;
            detector.input = data;
            detector.inputLength = fileSize;

            // Return text charset in result
            CharsetMatch result = detector.detect();

            if (result != null) {
                return result.charsetName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
        }

        return null;
    }

    // Run detection through all registered probers
    public final CharsetMatch detect() {
        ArrayList matches = new ArrayList();
        byte[] buf = buffer;
        short[] counts = byteCounts;
        int inOffset;

        // Copies min(inputLength, 8000) bytes; a 12000-byte file gives bufferLength 8000.
        for (inOffset = 0; inOffset < (inputLength > 8000 ? 8000 : inputLength); inOffset++) {
            buf[inOffset] = input[inOffset];
        }

        bufferLength = inOffset;

        // Reset the byte counts
        Arrays.fill(counts, (short)0);

        // Count occurrences of all byte values
        for (int i = 0; i < bufferLength; i++) {
            // The mask maps signed bytes -128..-1 to 128..255. A short is enough because a count
            // can reach at most 8000.
            counts[buf[i] & 0xFF]++;
        }

        // 128..159 is the C1 control range 0x80..0x9F.
        int c1Start = 128;
        int c1End = 159;

        hasC1Bytes = false;

        for (int i = c1Start; i <= c1End; i++) {
            if (counts[i] != 0) {
                hasC1Bytes = true;
                break;
            }
        }

        // For each prober, run the data through the prober and add any
        // non-null result to the list of matches
        for (int i = 0; i < PROBERS.size(); i++) {
            final DetectorProbe prober = (DetectorProbe) PROBERS.get(i);
            // Probers read this object's buffer, counts and hasC1Bytes, so all of them must be
            // filled before this loop.
            CharsetMatch r1 = prober.prober.match(this);

            if (r1 != null) {
                // Add match to end of list
                matches.add(r1);
            }
        }

        // Sort the matches, then reverse so the highest comes first
        Collections.sort(matches);
        // Sorted ascending, then reversed so the highest-ranked match comes first.
        Collections.reverse(matches);

        // Pick the first match from the list
        CharsetMatch results[] = new CharsetMatch[matches.size()];
        results = (CharsetMatch[]) matches.toArray(results);
        CharsetMatch bestMatch = null;

        // With no matches the result stays null.
        if (results != null && results.length != 0) {
            bestMatch = results[0];
        }

        return bestMatch;
    }
}
