package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class DateFormatPatterns {

    /**
     * ai[0] is the start position and is updated in place to the last character used. A letter
     * gives its run, so "yyyy" comes from index 0; anything else gives quoted literal text up to
     * the next unquoted letter.
     */
    public static String parseLiteral(int[] ai)
    {
        StringBuilder stringbuilder = new StringBuilder();
        boolean flag = false;
        int i = ai[0];
        char ac[] = "yyyy-MM-dd'T'HH:mm:ss.SSS".toCharArray();
        char c = ac[i];
        i++;
        if(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
        {
            stringbuilder.append(c);
            do
            {
                if(i >= ac.length || ac[i] != c)
                {
                    i--;
                    break;
                }
                stringbuilder.append(c);
                i++;
            } while(true);
        } else
        {
            stringbuilder.append('\'');
            i--;
            while(i < ac.length) 
            {
                if(ac[i] == '\'')
                {
                    // Two quotes in a row stand for one literal quote character and do not toggle
                    // quoting.
                    if(i + 1 < ac.length && ac[i + 1] == '\'')
                    {
                        stringbuilder.append(ac[i]);
                        i++;
                    } else
                    if(flag)
                        flag = false;
                    else
                        flag = true;
                } else
                {
                    if(!flag && (ac[i] >= 'A' && ac[i] <= 'Z' || ac[i] >= 'a' && ac[i] <= 'z'))
                    {
                        i--;
                        break;
                    }
                    stringbuilder.append(ac[i]);
                }
                i++;
            }
        }
        ai[0] = i;
        return stringbuilder.toString();
    }

    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    static
    {
        new AtomicReferenceArray(25);
    }

}
