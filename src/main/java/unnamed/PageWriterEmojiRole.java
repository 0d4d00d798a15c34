// Library role moved out of PageWriter (emoji2 EmojiProcessor/EmojiInputConnection/EmojiKeyListener role): no app file constructs this kind; kept out of the build.
package unnamed;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.startup.Initializer;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Adler32;
import javax.net.ssl.HttpsURLConnection;

/**
 * Finds emoji sequences in text by walking a metadata trie, and asks the paint whether each one
 * can be drawn. Its static helpers delete marker spans from an editable as whole units.
 */
public final class PageWriterEmojiRole {
    /**
     * Always 15, set by the only constructor.
     */
    public final int kind;
    /**
     * The metadata repo; process reads its root node on every call.
     */
    public Object second;
    /**
     * The span factory given to the constructor.
     */
    public Object first;
    /**
     * The glyph checker whose paint hasGlyph asks.
     */
    public Object third;

    public PageWriterEmojiRole(EmojiMetadataRepo metadataRepo, EmojiSpanFactory spanFactory, GlyphChecker glyphChecker, Set set) {
        kind = 15;
        this.first = spanFactory;
        this.second = metadataRepo;
        this.third = glyphChecker;
        // An empty set skips the pre-pass. The generic cast assumes every element is an int[] of
        // code points.
        if (!set.isEmpty()) {
            // The cast is unchecked, so an element of another type fails here with a
            // ClassCastException.
            for (int[] codePoints : (Set<int[]>) set) {
                String text = new String(codePoints, 0, codePoints.length);
                ExclusionCallback emojiMatchIterator = new ExclusionCallback(text, 0);
                // Runs each excluded sequence through the matcher once, with a limit of one emoji,
                // so its exclusion state is recorded at construction time.
                process(text, 0, text.length(), 1, true, emojiMatchIterator);
            }
        }
    }

    // Walks the emoji trie over the text and reports every complete emoji sequence to the callback.
    public Object process(CharSequence charSequence, int position, int end, int maxEmojis, boolean processAll, EmojiProcessCallback result) {
        // Read on every call, so matching always uses the trie of the repo given at construction.
        EmojiTrieNode rootNode = (EmojiTrieNode) ((EmojiMetadataRepo) second).rootNode;
        // A new state machine is made per call, so calls share no match state. State 1 means no
        // candidate is open and state 2 means a candidate is being walked.
        EmojiStateMachine machine = new EmojiStateMachine();
        machine.state = 1;
        machine.rootNode = rootNode;
        machine.currentNode = rootNode;
        // Read before any range check, so position must be below the text length even when it
        // equals end, or codePointAt throws.
        int codePoint = Character.codePointAt(charSequence, position);
        boolean running = true;
        // Counts only reported emojis and is compared against maxEmojis.
        int numEmojis = 0;
        // Each pass of this outer loop starts a new candidate match at the current position.
        // "continue restart" records the new start position.
        restart: while (true) {
            // The candidate start is the index passed to handleEmoji and the point the scan falls
            // back to on a miss. The inner loop stops at end, at the limit, or once the callback
            // returns false.
            int emojiStart = position;
            // Action 1 means no match, so the scan steps one code point past the candidate start.
            // Action 2 means the trie walk goes on. Action 3 means a complete sequence ends here.
            while (position < end && numEmojis < maxEmojis && running) {
                // A null child means the trie has no edge for this code point from the current
                // node.
                EmojiTrieNode node = (EmojiTrieNode) ((EmojiTrieNode) machine.currentNode).children.get(codePoint);
                int action;
                // With no open candidate, the code point either opens one at depth 1 or fails at
                // once.
                if (machine.state != 2) {
                    if (node == null) {
                        machine.reset();
                        action = 1;
                    } else {
                        machine.state = 2;
                        machine.currentNode = node;
                        machine.depth = 1;
                        action = 2;
                    }
                } else if (node != null) {
                    machine.currentNode = node;
                    machine.depth++;
                    action = 2;
                } else if (codePoint == 65038) {
                    machine.reset();
                    action = 1;
                } else if (codePoint != 65039) {
                    EmojiTrieNode current = (EmojiTrieNode) machine.currentNode;
                    // Non-null data means the path walked so far is a complete sequence.
                    if (current.data != null) {
                        // A one-code-point match is reported only if the state machine says it is
                        // in emoji style. Longer sequences are always reported.
                        if (machine.depth == 1) {
                            if (!machine.isEmojiStyle()) {
                                machine.reset();
                                action = 1;
                            } else {
                                // The matched node is kept in flushNode before reset, for the
                                // report that follows.
                                machine.flushNode = (EmojiTrieNode) machine.currentNode;
                                machine.reset();
                                action = 3;
                            }
                        } else {
                            machine.flushNode = current;
                            machine.reset();
                            action = 3;
                        }
                    } else {
                        machine.reset();
                        action = 1;
                    }
                } else {
                    action = 2;
                }
                // Recorded on every step, whatever the action.
                machine.lastCodePoint = codePoint;
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue;
                        }
                        // Unless processAll is set, a sequence the paint can already draw is
                        // skipped without counting. The next candidate then starts at the current
                        // position.
                        if (!processAll && hasGlyph(charSequence, emojiStart, position, ((EmojiTrieNode) machine.flushNode).data)) {
                            continue restart;
                        }
                        // A false return from the callback stops the scan at the next loop check.
                        running = result.handleEmoji(charSequence, emojiStart, position, ((EmojiTrieNode) machine.flushNode).data);
                        numEmojis++;
                        // The next candidate starts at the code point that ended the match. That
                        // code point was not consumed, so it is checked again as a possible start.
                        continue restart;
                    }
                    // Advances by one char, or by two for a surrogate pair. The next code point is
                    // read only while still in range, and otherwise the loop condition ends the
                    // scan.
                    position = Character.charCount(codePoint) + position;
                    if (position < end) {
                        codePoint = Character.codePointAt(charSequence, position);
                    }
                    continue;
                }
                // On a miss, the scan moves past only the first code point of the candidate, not
                // past everything it consumed. This way a sequence that begins inside the failed
                // one can still be found.
                position = Character.charCount(Character.codePointAt(charSequence, emojiStart)) + emojiStart;
                // Example: a candidate that starts at index 3 and fails at 7 restarts at 4, or at
                // 5 when index 3 holds a surrogate pair.
                if (position < end) {
                    codePoint = Character.codePointAt(charSequence, position);
                }
                continue restart;
            }
            // Handles a match that runs up to the end of the text. The loop ends before any
            // mismatch can flush it, so the same acceptance rules are applied again here.
            if (machine.state == 2 && ((EmojiTrieNode) machine.currentNode).data != null
                    && (machine.depth > 1 || machine.isEmojiStyle()) && numEmojis < maxEmojis && running
                    && (processAll || !hasGlyph(charSequence, emojiStart, position, ((EmojiTrieNode) machine.currentNode).data))) {
                // The callback's return value is not needed here, since scanning ends anyway.
                result.handleEmoji(charSequence, emojiStart, position, ((EmojiTrieNode) machine.currentNode).data);
            }
            // What process returns is up to the callback passed in.
            return result.getResult();
        }
    }

    /**
     * Deletes the text around a collapsed cursor, n chars before and n2 after, widened to cover
     * every marker span it touches. It returns false for a range selection, negative counts, or
     * when code-point counting meets a broken surrogate pair.
     */
    public static boolean deleteSurroundingSpans(EditConnection ci, Editable editable, int n, int n2, boolean b) {
        // A null editable or a negative count returns false and deletes nothing.
        if (editable != null && n >= 0 && n2 >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // -1 means there is no selection; equal ends mean a collapsed cursor.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                // True counts n and n2 in code points; false counts plain chars.
                if (b) {
                    // Step back and forward by whole code points, rejecting broken surrogate pairs
                    int remaining = Math.max(n, 0);
                    int textLength = editable.length();
                    findStart: {
                        // A cursor outside the text falls through to -1, so the call returns
                        // false.
                        if (selectionStart >= 0 && textLength >= selectionStart && remaining >= 0) {
                            invalidStart: while (true) {
                                // The flag restarts at 0 each time a pair completes. Example: with
                                // a at 0, a surrogate pair at 1 and 2, b at 3, the cursor at 3 and
                                // n 1, index 2 sets the flag and index 1 completes the pair, so
                                // the start becomes 1.
                                int pendingSurrogate = 0;
                                while (true) {
                                    if (remaining == 0) {
                                        break findStart;
                                    }
                                    // Walking backwards, a low surrogate must be followed by a
                                    // high one before it counts as one code point. A lone high
                                    // surrogate makes the whole request fail.
                                    if (--selectionStart < 0) {
                                        if (pendingSurrogate != 0) {
                                            break invalidStart;
                                        }
                                        // Running off the start with no half pair pending clamps
                                        // to 0 instead of failing. Example: cursor 2 with n 5
                                        // gives start 0.
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remaining--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        // Reached only through an invalid surrogate or the failed bounds check,
                        // and marks failure.
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(n2, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidEnd: while (true) {
                                // Forward, a high surrogate must be followed by a low one before
                                // the pair counts as one code point.
                                int pendingSurrogate = 0;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        // The end becomes the position reached after stepping over
                                        // n2 code points.
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    // Running off the end while waiting for a low surrogate fails.
                                    // Otherwise the range stops at the end of the text.
                                    if (selectionEnd >= end) {
                                        if (pendingSurrogate != 0) {
                                            break invalidEnd;
                                        }
                                        // Stopping at the end of the text leaves end at the text
                                        // length.
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    selectionEnd++;
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        // Marks failure, in the same way as the start walk.
                        end = -1;
                    }
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // In char mode, the range is clamped to the text instead of failing.
                    selectionStart = Math.max(selectionStart - n, 0);
                    // Example: cursor 2, n 5, n2 3 and length 4 give the range 0 to 4.
                    end = Math.min(selectionEnd + n2, editable.length());
                }
                // Deletion happens only if at least one marker span is found. Otherwise nothing is
                // deleted and the method returns false, even for a valid range.
                MarkerSpan[] spans = editable.getSpans(selectionStart, end, MarkerSpan.class);
                if (spans != null && spans.length > 0) {
                    for (MarkerSpan markerSpan : spans) {
                        int spanStart = editable.getSpanStart(markerSpan);
                        int spanEnd = editable.getSpanEnd(markerSpan);
                        // The range widens to every span's full extent. Example: a range from 4 to
                        // 6 and a span from 2 to 8 delete 2 to 8.
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    // Clamped to the text before the delete.
                    int max = Math.max(selectionStart, 0);
                    int min = Math.min(end, editable.length());
                    // The deletion is wrapped in a batch edit, so the input method sees a single
                    // change.
                    ci.beginBatchEdit();
                    editable.delete(max, min);
                    ci.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no modifier keys and a collapsed cursor, one key press deletes a whole marker span.
     * This happens when the cursor is at the span edge in the delete direction, or inside the
     * span.
     */
    public static boolean handleDeleteKey(Editable editable, KeyEvent event, boolean forwardDelete) {
        // Any modifier key leaves the editable untouched and returns false.
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                MarkerSpan[] spans = editable.getSpans(selectionStart, selectionEnd, MarkerSpan.class);
                if (spans != null && spans.length > 0) {
                    for (MarkerSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Example: with a span from 4 to 9, backspace at 9 deletes 4 to 9, and
                        // either key at 6 deletes it too. Backspace at 4 does not match this span.
                        // Only the first matching span is deleted.
                        if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Caches the glyph check in the low two bits of cacheFlags: 0 means not yet checked, 2 means
     * the paint has a glyph, 1 means it has none. Bit 0x4 is carried over unchanged.
     */
    public boolean hasGlyph(CharSequence charSequence, int n, int n2, EmojiData emoji) {
        // The paint is asked once per emoji data. The cache is tied to the data, not the text, so
        // the first text checked decides for all later calls.
        if ((emoji.cacheFlags & 0x3) == 0x0) {
            GlyphChecker checker = (GlyphChecker) this.third;
            MetadataItem item = emoji.getMetadataItem();
            int offset = item.fieldOffset(8);
            if (offset != 0) {
                ((ByteBuffer) item.buffer).getShort(offset + item.position);
            }
            ThreadLocal builderHolder = GlyphChecker.STRING_BUILDER;
            if (builderHolder.get() == null) {
                builderHolder.set(new StringBuilder());
            }
            // Uses one builder per thread, so concurrent callers never share a buffer. It is
            // cleared first because it keeps text from the last call.
            StringBuilder stringBuilder = (StringBuilder) builderHolder.get();
            stringBuilder.setLength(0);
            // n is a local copy, so advancing it here does not affect the caller; chars from n up
            // to n2 minus 1 are copied.
            for (; n < n2; n++) {
                stringBuilder.append(charSequence.charAt(n));
            }
            Paint paint = checker.paint;
            String text = stringBuilder.toString();
            int level = GlyphSupport.level;
            // Paint.hasGlyph asks the paint's typeface whether it can render the whole string.
            boolean found = paint.hasGlyph(text);
            int exclusion = emoji.cacheFlags & 0x4;
            // Example: with flags 4, a found glyph gives 6 and no glyph gives 5. 6 masked with 3
            // is 2, so the method returns true.
            emoji.cacheFlags = found ? exclusion | 2 : exclusion | 1;
        }
        // A cached result of 1 or 3 counts as "no glyph". Only the exact value 2 returns true.
        return (emoji.cacheFlags & 0x3) == 0x2;
    }
}
