/*
 * Orders list items by a text key picked by sortMode: the label, or one of two custom fields of
 * the item's Song data. Keys are compared run by run, where chunkAt extracts a run of digits or
 * non-digits and runEnd gives the index after it. Digit runs compare by numeric value, and other
 * runs compare through AppFlags.compareText. digitsFirst puts a digit run before text, and
 * ascending flips the sign of most results, but items with null data and empty keys keep a fixed
 * place.
 */
package unnamed;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
   public final boolean ascending;
   public final boolean digitsFirst;
   public final int sortMode;

   public NaturalOrderComparator(int sortMode, boolean digitsFirst, boolean ascending) {
      this.sortMode = sortMode;
      this.digitsFirst = digitsFirst;
      this.ascending = ascending;
   }

   // Returns the run of digits (without leading zeros) or non-digits starting at start.
   public static String chunkAt(int end, int start, String text) {
      StringBuilder chunk = new StringBuilder();
      char current = text.charAt(start);
      int index = start + 1;
      if(Character.isDigit(current)) {
         boolean skippingZeros;
         // A leading '0' followed by more text starts zero skipping, while a lone "0" is kept. For
         // example, "007a" yields "7", and "000" skips every digit and becomes "0" through the
         // empty check below.
         if(index < end && current == 48) {
            skippingZeros = true;
         } else {
            skippingZeros = false;
            chunk.append(current);
         }

         for(; index < end; ++index) {
            current = text.charAt(index);
            if(!Character.isDigit(current)) {
               break;
            }

            if(!skippingZeros || current != 48) {
               chunk.append(current);
               skippingZeros = false;
            }
         }

         if(chunk.length() == 0) {
            chunk.append('0');
         }
      } else {
         chunk.append(current);

         for(; index < end; ++index) {
            current = text.charAt(index);
            if(Character.isDigit(current)) {
               break;
            }

            chunk.append(current);
         }
      }

      return chunk.toString();
   }

   // Accumulates the digits as a negative value and fixes the sign at the end.
   public static int parseDigits(String digits) {
      int length = digits.length();
      int value = 0;
      char first = digits.charAt(0);
      int sign;
      // A leading '-' is skipped with sign 1. Example "42": value starts at -4, then -4*10+48-'2'
      // gives -42, and sign -1 returns 42.
      if(first == 45) {
         sign = 1;
      } else {
         value = 48 - first;
         sign = -1;
      }

      for(int i = 1; i < length; ++i) {
         value = value * 10 + 48 - digits.charAt(i);
      }

      return sign * value;
   }

   // Returns the index just past the run of digits or non-digits starting at start.
   private static int runEnd(int end, int start, String text) {
      boolean digit = Character.isDigit(text.charAt(start));
      int index = start + 1;
      // Unlike chunkAt this counts leading zeros, so it gives the true position to resume from;
      // "007a" from 0 returns 3.
      while(index < end && Character.isDigit(text.charAt(index)) == digit) {
         ++index;
      }
      return index;
   }

   @Override
   public final int compare(Object first, Object second) {
      LibraryListItem left = (LibraryListItem)first;
      LibraryListItem right = (LibraryListItem)second;
      BaseItem leftItem = left.data;
      BaseItem rightItem = right.data;
      if(leftItem != null) {
         if(rightItem != null) {
            String leftText;
            String rightText;
            // Modes 1 and 2 cast the data to Song, and any other mode uses the label.
            switch(this.sortMode) {
            case 0:
               leftText = left.getLabel();
               rightText = right.getLabel();
               break;
            case 1:
               leftText = ((Song)leftItem).custom;
               rightText = ((Song)rightItem).custom;
               break;
            case 2:
               leftText = ((Song)leftItem).custom2;
               rightText = ((Song)rightItem).custom2;
               break;
            default:
               leftText = left.getLabel();
               rightText = right.getLabel();
            }

            int leftLength = leftText.length();
            int rightLength = rightText.length();
            if(leftLength == 0 && rightLength == 0) {
               return 0;
            }

            int direction = this.ascending?1:-1;
            int leftIndex = 0;
            int rightIndex = 0;

            while(leftIndex < leftLength && rightIndex < rightLength) {
               String leftChunk = chunkAt(leftLength, leftIndex, leftText);
               int leftChunkLength = leftChunk.length();
               leftIndex = runEnd(leftLength, leftIndex, leftText);
               String rightChunk = chunkAt(rightLength, rightIndex, rightText);
               int rightChunkLength = rightChunk.length();
               rightIndex = runEnd(rightLength, rightIndex, rightText);
               if(leftChunkLength == 0 && rightChunkLength == 0) {
                  continue;
               }

               boolean leftNumeric = leftChunkLength > 0 && Character.isDigit(leftChunk.charAt(0));
               boolean rightNumeric = rightChunkLength > 0 && Character.isDigit(rightChunk.charAt(0));
               int result;
               if(leftNumeric && rightNumeric) {
                  // Numeric runs compare by value, so "file10" sorts after "file9": the "file"
                  // chunks tie, then 10 - 9 gives 1.
                  result = parseDigits(leftChunk) - parseDigits(rightChunk);
               } else {
                  boolean digitsFirst = this.digitsFirst;
                  // With digitsFirst, a digit run against text decides at once, and in ascending
                  // order the numeric side comes first.
                  if(digitsFirst && leftNumeric) {
                     return direction * -1;
                  }

                  if(digitsFirst && rightNumeric) {
                     return direction;
                  }

                  result = AppFlags.compareText(leftChunk, rightChunk);
               }

               if(result != 0) {
                  return result * direction;
               }
            }

            // All compared chunks tied here. An empty key sorts after a non-empty one in either
            // direction; otherwise the longer key sorts later, e.g. "a1" before "a01".
            if(leftLength <= 0 || rightLength != 0) {
               if(rightLength > 0 && leftLength == 0) {
                  return 1;
               }

               return (leftLength - rightLength) * direction;
            }
         }

         // Reached when only the right data is null or only the right key is empty; the left sorts
         // first regardless of ascending.
         return -1;
      }

      // A null item on the left sorts last; two null items are equal.
      return rightItem == null ? 0 : 1;
   }
}
