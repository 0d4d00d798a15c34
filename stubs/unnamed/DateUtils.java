// Stands in for the Dropbox SDK LangUtil date helper (not served).
package unnamed;

import java.util.Date;

public final class DateUtils {
    // Dropbox keeps times in whole seconds.
    public static Date truncateMillis(Date date) {
        long time = date.getTime();
        return new Date(time - time % 1000L);
    }
}
