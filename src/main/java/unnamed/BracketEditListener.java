/*
 * Reacts to selection changes in the text editor in one of two modes chosen at construction. Mode
 * 0 looks on the touched line for the valid bracketed chord nearest the selection, stores its text
 * range in the activity's chordStart and chordEnd, schedules the select and reset tasks and shows
 * the chord popup. Any other mode inserts an empty bracket pair at the selection and puts the
 * caret between the brackets. Both modes set the activity's updatingSelection flag, and the insert
 * mode ignores changes while it is set.
 */
package unnamed;

import android.text.Editable;
import android.widget.EditText;

import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

public final class BracketEditListener implements SelectionChangeListener {
   public final int mode;
   public final TextEditorActivity activity;

   public BracketEditListener(TextEditorActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onSelectionChange(int start, int end) {
      int mode = this.mode;
      TextEditorActivity activity = this.activity;
      switch (mode) {
         case 0: {
            EditorTask selectTask = activity.selectTask;
            EditorTask resetTask = activity.resetTask;
            char[] delimiters = activity.wordDelimiters;
            // Runs unless a selection update is in progress, and still runs during one if less
            // than a second has passed since lastUpdateTime.
            if (!activity.updatingSelection || Clock.now() - activity.lastUpdateTime < 1000L) {
               try {
                  CharSequence text = activity.editText.getText();
                  if (text != null) {
                     int length = text.length();
                     if (length != 0) {
                        // The search is limited to the line holding the selection start.
                        int line = activity.editText.getLayout().getLineForOffset(start);
                        int lineStart = activity.editText.getLayout().getLineStart(line);
                        int lineEnd = activity.editText.getLayout().getLineEnd(line);
                        // Skips the empty position past the end of the text.
                        if (lineStart != length && lineEnd >= lineStart) {
                           String lineText = text.subSequence(lineStart, lineEnd).toString();
                           int lineLength = lineText.length();
                           int startOffset = start - lineStart;

                           // Walk left from the selection start to the nearest delimiter
                           int left = startOffset;
                           // The scan stops on a delimiter, which stays inside the range, or at
                           // column 0; a start at or past the line's end leaves left unchanged.
                           if (startOffset < lineText.length()) {
                              char ch = lineText.charAt(left);
                              scanLeft:
                              while (left > 0) {
                                 for (char c : delimiters) {
                                    if (ch == c) {
                                       break scanLeft;
                                    }
                                 }
                                 left--;
                                 ch = lineText.charAt(left);
                              }
                           }

                           // Walk right from the selection end to the nearest delimiter
                           int right = end - lineStart;
                           // Likewise right stops on a delimiter or the last column; an end
                           // outside the line leaves it unchanged.
                           if (right >= 0 && right < lineText.length()) {
                              char ch = lineText.charAt(right);
                              scanRight:
                              while (right < lineLength - 1) {
                                 for (char c : delimiters) {
                                    if (ch == c) {
                                       break scanRight;
                                    }
                                 }
                                 right++;
                                 ch = lineText.charAt(right);
                              }
                           }

                           StringBuilder builder = new StringBuilder();
                           // Needs a non-empty range inside the line; right is then made
                           // exclusive, so the stopping character is included.
                           if (left != right && left < lineText.length() && right < lineText.length() && left >= 0 && right >= 0
                                 && left < right) {
                              right++;
                              String segment = lineText.substring(left, right);
                              int segmentLength = segment.length();
                              // Cursor position relative to the segment.
                              int cursor = startOffset - left;
                              int bestStart = -1;
                              int bestDistance = Integer.MAX_VALUE;
                              boolean inBracket = false;
                              int bracketStart = 0;
                              int bestEnd = -1;
                              // Find the valid [chord] closest to the cursor
                              for (int i = 0; i < segmentLength; i++) {
                                 char ch = segment.charAt(i);
                                 // Text between '[' and ']' collects in builder; a '[' met inside
                                 // an open bracket is kept as chord text.
                                 if (!inBracket && ch == '[') {
                                    bracketStart = i;
                                    inBracket = true;
                                 } else if (inBracket && ch == ']') {
                                    String chord = builder.toString();
                                    int notation = AppFileTypes.chordNotation;
                                    // Only text that Chord.parse accepts under the current
                                    // notation counts as a chord.
                                    if (Chord.parse(notation, chord, true, notation) != null) {
                                       // Distance is measured from the nearer bracket: in
                                       // "[C]x[G]" with cursor 5, [C] scores min(5,3)=3 and [G]
                                       // scores min(2,1)=1, so bestStart is 3 and bestEnd 7. A tie
                                       // keeps the earlier chord.
                                       int distance = Math.min(Math.abs(bracketStart - cursor), Math.abs(i - cursor));
                                       if (distance < bestDistance) {
                                          bestEnd = i + 1;
                                          bestDistance = distance;
                                          bestStart = bracketStart;
                                       }
                                    }
                                    // Cleared for the next bracket whether or not this one parsed.
                                    builder.delete(0, builder.length());
                                    inBracket = false;
                                 } else if (inBracket) {
                                    builder.append(ch);
                                 }
                              }
                              if (bestStart >= 0) {
                                 // Pending reset and select tasks are removed before reposting, so
                                 // rapid changes leave one of each, due after 500 ms and 100 ms.
                                 activity.updatingSelection = true;
                                 activity.editText.removeCallbacks(resetTask);
                                 activity.editText.postDelayed(resetTask, 500L);
                                 // Segment offsets become text offsets by adding lineStart and
                                 // left; chordEnd stays exclusive.
                                 activity.chordStart = bestStart + lineStart + left;
                                 activity.chordEnd = bestEnd + lineStart + left;
                                 activity.editText.clearFocus();
                                 activity.editText.removeCallbacks(selectTask);
                                 activity.editText.postDelayed(selectTask, 100L);
                                 // The popup opens at the last touch point.
                                 activity.chordPopup.showAt((int) activity.lastTouchX, (int) activity.lastTouchY);
                              }
                           }
                        }
                     }
                  }
               } catch (Exception e) {
               }
            }
            return;
         }
         default: {
            if (!activity.updatingSelection) {
               try {
                  Editable text = activity.editText.getText();
                  if (text != null) {
                     if (start >= 0 && start < text.length()) {
                        // No pair is added when the selection already starts at '[' or ends just
                        // before ']'.
                        if (text.charAt(start) == '[' || end < text.length() && text.charAt(end) == ']') {
                           return;
                        }
                        activity.updatingSelection = true;
                        // The selected text is replaced by the pair; a start outside the text
                        // appends it at the end instead.
                        text.replace(start, end, "[]");
                     } else {
                        activity.updatingSelection = true;
                        text.append("[]");
                     }
                     EditText editText = activity.editText;
                     // start + 1 lands between the brackets, also after an append at the end.
                     int caret = start + 1;
                     editText.setSelection(caret, caret);
                     activity.inputManager.showSoftInput(activity.editText, 0);
                     activity.updatingSelection = false;
                  }
               } catch (Exception e) {
               }
            }
            return;
         }
      }
   }
}
