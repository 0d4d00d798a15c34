/*
 * Reads the file whole and hands the bytes to the platform's ICU CharsetDetector, returning the
 * name of its best match.
 */
package unnamed;

import android.icu.text.CharsetDetector;
import android.icu.text.CharsetMatch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** Guesses the character encoding of a text song file from its bytes. */
public final class FileEncodingDetector {

    /**
     * Reads the whole file into memory. Returns null when nothing matches, on any exception, or on
     * OutOfMemoryError.
     */
    public static String detectFile(String filePath) {
        try {
            File file = new File(filePath);
            byte[] data = new byte[(int) file.length()];

            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            // readFully throws if fewer bytes arrive than the buffer holds, which ends in the null
            // result.
            dis.readFully(data);
            dis.close();

            CharsetDetector detector = new CharsetDetector();
            detector.setText(data);
            // detect returns the match with the highest confidence.
            CharsetMatch result = detector.detect();

            if (result != null) {
                return result.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ignored) {
        }

        // Reached on no match, on any Exception, or on an OutOfMemoryError, which is an Error
        // rather than an Exception and so needs its own catch above.
        return null;
    }
}
