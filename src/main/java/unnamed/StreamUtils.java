package unnamed;

import java.io.BufferedReader;
import java.io.StringWriter;

public abstract class StreamUtils {
    /**
     * Reads in 8192-char chunks until read returns -1. An empty reader gives "". The reader is not
     * closed, and an IOException is rethrown unchecked through sneakyThrow.
     */
    public static final String readAll(BufferedReader bufferedReader) {
        try {
            StringWriter stringWriter = new StringWriter();
            char[] buf = new char[8192];
            int read = bufferedReader.read(buf);

            while (true) {
                if (read < 0) {
                    String stringToWriter = stringWriter.toString();
                    stringToWriter.getClass();
                    return stringToWriter;
                }

                stringWriter.write(buf, 0, read);
                read = bufferedReader.read(buf);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
