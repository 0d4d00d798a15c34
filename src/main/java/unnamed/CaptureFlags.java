/*
 * Turns a capture-use bitmask into names joined with "|", in the order image capture (bit 4),
 * preview (bit 1), video capture (bit 2).
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CaptureFlags {
   public static String describeFlags(int flags) {
      ArrayList names = new ArrayList();
      if((flags & 4) != 0) {
         names.add("IMAGE_CAPTURE");
      }

      if((flags & 1) != 0) {
         names.add("PREVIEW");
      }

      if((flags & 2) != 0) {
         names.add("VIDEO_CAPTURE");
      }

      StringBuilder builder = new StringBuilder();
      Iterator iterator = names.iterator();
      // The separator is written only between names. For example, flags 5 give
      // IMAGE_CAPTURE|PREVIEW, while 0 or bits outside 1, 2 and 4 give an empty string.
      if(iterator.hasNext()) {
         while(true) {
            builder.append((CharSequence)iterator.next());
            if(!iterator.hasNext()) {
               break;
            }

            builder.append((CharSequence)"|");
         }
      }

      return builder.toString();
   }
}
