// Library roles moved out of PageMapper (ML Kit usage-logger failure callback, OkHttp header reader): no app file runs these kinds; kept out of the build.
package unnamed;

import com.radaee.pdf.Document;
import java.io.EOFException;

/**
 * One class with two roles chosen by type. As a FailureListener it stores bits into the LongHolder
 * held in backing. Built from a LineSource it is type 2, and readHeaders uses bits as the size
 * budget for reading lines.
 */
public final class PageMapperLibraryRoles implements FailureListener {
    public Object backing;
    public long bits;
    public final int type;

    @Override
    public void onError(Exception e) {
        // Case 3 and the default do the same thing: bits goes into the holder's value, and the
        // exception itself is never looked at.
        switch (this.type) {
            case 3:
                // backing must hold a LongHolder here, or the cast throws.
                LongHolder holder = (LongHolder) this.backing;
                long bits = this.bits;
                holder.value.set(bits);
                break;
            default:
                holder = (LongHolder) this.backing;
                bits = this.bits;
                holder.value.set(bits);
                break;
        }
    }

    // reads header lines from the source, at most 262144 bytes in total
    public PageMapperLibraryRoles(LineSource lines) {
        // Type 2 marks the header reader, with backing holding the line source.
        this.type = 2;
        this.backing = lines;
        // bits is the remaining byte budget for all header lines, 256 KiB.
        this.bits = 262144L;
    }

    public Headers readHeaders() throws EOFException {
        LineSource lines = (LineSource) backing;
        ObjectHolder headers = new ObjectHolder(20);
        while (true) {
            String line = lines.readLine(this.bits);
            // The budget shrinks by each line's length and is never reset, so later calls share
            // what is left.
            bits -= line.length();
            // An empty line ends the headers, so charAt(0) below always has a character.
            if (line.length() == 0) {
                break;
            }

            // The line is split at the position indexOf returns, and both parts are taken
            // unchanged, without trimming. If indexOf returns 4 for "Host: a", the name is "Host"
            // and the value is " a".
            int pos = StringSearch.indexOf(line, ':', 1, 4);
            if (pos != -1) {
                String lower = line.substring(0, pos);
                String upper = line.substring(pos + 1);
                headers.appendHeader(lower, upper);
                continue;
            }

            // No separator was found: a leading ':' is stripped, and the line is stored under an
            // empty name.
            char c = line.charAt(0);
            if (c == ':') {
                headers.appendHeader("", line.substring(1));
            } else {
                headers.appendHeader("", line);
            }
        }
        return headers.toHeaders();
    }

}
