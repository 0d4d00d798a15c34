/*
 * Lookup contract: keys() lists every key and findEntry returns the TimeZoneInfo for one key.
 */
package unnamed;

import java.util.Set;

public interface KeyedRegistry {
    Set keys();

    TimeZoneInfo findEntry(String key);
}
