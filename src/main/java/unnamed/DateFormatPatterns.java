/*
 * Splits a fixed date-time pattern into tokens, one per call. A token is either a run of one
 * repeated letter or literal text returned with a leading quote. The caller keeps the position in
 * a one-element array and steps past the returned index before the next call. The class also holds
 * a shared concurrent map.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class DateFormatPatterns {

    /**
     * position[0] is the start position and is updated in place to the last character used. A
     * letter gives its run, so "yyyy" comes from index 0; anything else gives quoted literal text
     * up to the next unquoted letter.
     */
    public static String parseLiteral(int[] position)
    {
        StringBuilder builder = new StringBuilder();
        boolean inQuotes = false;
        int index = position[0];
        char pattern[] = "yyyy-MM-dd'T'HH:mm:ss.SSS".toCharArray();
        char first = pattern[index];
        index++;
        // Only ASCII letters count as pattern letters. Starting at 0 gives "yyyy" and leaves
        // position 3; starting at the quote at 10 gives "'T" and leaves position 12.
        if(first >= 'A' && first <= 'Z' || first >= 'a' && first <= 'z')
        {
            builder.append(first);
            do
            {
                if(index >= pattern.length || pattern[index] != first)
                {
                    // Steps back so the index rests on the last letter of the run, not the
                    // character after it.
                    index--;
                    break;
                }
                builder.append(first);
                index++;
            } while(true);
        } else
        {
            builder.append('\'');
            // Undoes the earlier increment so the loop rereads the first character, which may
            // itself be a quote.
            index--;
            while(index < pattern.length) 
            {
                if(pattern[index] == '\'')
                {
                    // A doubled quote stands for one literal quote: it is appended once and both
                    // characters are consumed.
                    if(index + 1 < pattern.length && pattern[index + 1] == '\'')
                    {
                        builder.append(pattern[index]);
                        index++;
                    } else
                    if(inQuotes)
                        inQuotes = false;
                    else
                        inQuotes = true;
                } else
                {
                    // An unquoted letter ends the literal; stepping back leaves the position on
                    // the last literal character.
                    if(!inQuotes && (pattern[index] >= 'A' && pattern[index] <= 'Z' || pattern[index] >= 'a' && pattern[index] <= 'z'))
                    {
                        index--;
                        break;
                    }
                    builder.append(pattern[index]);
                }
                index++;
            }
        }
        position[0] = index;
        return builder.toString();
    }

    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    static
    {
        new AtomicReferenceArray(25);
    }

}
