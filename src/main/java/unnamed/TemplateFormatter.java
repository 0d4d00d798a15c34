/*
 * Turns a text template with %NAME% tokens into an ordered list of TemplateToken and TemplateGroup
 * parts, then renders that list for one song into a reused buffer. Names map to ids through the
 * static tokenIds table, plus extraTokenIds once initExtendedKeys has run. hasContent tells
 * whether a song has data for a group's token. parse must run before render. The parts list and
 * the output buffer are instance state that no lock guards, and both are rebuilt on every call.
 * Static helpers join song lists, file lists and numbers into text.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class TemplateFormatter {
    /**
     * Built-in name-to-id table, filled once by the static block and shared by all instances. Keys
     * are case-sensitive.
     */
    public static final HashMap tokenIds = new HashMap();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleSettings.getLocale());
    /**
     * Created only by initExtendedKeys. lookupToken reads it only when extendedKeys is true, so it
     * is never read while null.
     */
    public HashMap extraTokenIds;
    /**
     * Held weakly so the formatter does not keep a Context alive. hasContent uses it to build
     * midiSender on first need.
     */
    public WeakReference contextRef;
    public MidiCommandFormatter midiSender;
    /**
     * Parsed template. parse fills it, and render walks it in order.
     */
    public final ArrayList parts = new ArrayList();
    public Setlist songSource;
    public final Date date = new Date();
    /**
     * Starts at 1 and is reset to 1 whenever setSongSource is called.
     */
    public int setlistIndex = 1;
    public boolean extendedKeys = false;
    /**
     * Reused by every render call; it is cleared at the start of each call.
     */
    public final StringBuilder outputBuffer = new StringBuilder();

    static {
        // Each call passes two id/name pairs, from TITLE with 0 up to RATING_EMPTY_STARS with 33.
        // KEYWORDS with 34 is added directly at the end.
        CommonUtils.putTwo(0, tokenIds, "TITLE", 1, "ARTISTS");
        CommonUtils.putTwo(2, tokenIds, "ALBUMS", 3, "GENRES");
        CommonUtils.putTwo(4, tokenIds, "COMPOSERS", 5, "SOURCE_TYPES");
        CommonUtils.putTwo(6, tokenIds, "CUSTOM_GROUPS", 7, "KEYS");
        CommonUtils.putTwo(8, tokenIds, "SIGNATURES", 9, "CUSTOM");
        CommonUtils.putTwo(10, tokenIds, "CUSTOM2", 11, "TEMPOS");
        CommonUtils.putTwo(12, tokenIds, "DIFFICULTY", 13, "DURATION");
        CommonUtils.putTwo(14, tokenIds, "RATING", 15, "YEARS");
        CommonUtils.putTwo(16, tokenIds, "COLLECTIONS", 17, "PAGE_ORDER");
        CommonUtils.putTwo(18, tokenIds, "FILE_NAMES", 19, "FILE_PATHS");
        CommonUtils.putTwo(20, tokenIds, "AUDIO_NAMES", 21, "AUDIO_PATHS");
        CommonUtils.putTwo(22, tokenIds, "AUDIO_TITLES", 23, "AUDIO_DURATIONS");
        CommonUtils.putTwo(24, tokenIds, "FILE_COUNT", 25, "CREATION_DATE");
        CommonUtils.putTwo(26, tokenIds, "SONG_LAST_MOD", 27, "FILES_LAST_MOD");
        CommonUtils.putTwo(28, tokenIds, "SONG_ID", 29, "SORT_TITLE");
        CommonUtils.putTwo(30, tokenIds, "NUM_OF_PAGES", 31, "PAGE_COUNT");
        CommonUtils.putTwo(32, tokenIds, "RATING_STARS", 33, "RATING_EMPTY_STARS");
        tokenIds.put("KEYWORDS", 34);
    }

    /**
     * Joins the toString values of entries with separator, or with fallbackSeparator when
     * separator is null. A null entry adds empty text between separators, and a null or empty
     * array gives "". For example, [a, null, b] with ", " gives "a, , b". When separator is null,
     * fallbackSeparator must be non-null, because its length sizes the builder.
     */
    public static String join(String separator, SortableSongList[] entries, String fallbackSeparator) {
        String sep = separator;
        if (separator == null) {
            sep = fallbackSeparator;
        }
        if (entries != null) {
            int length = entries.length;
            if (length != 0) {
                StringBuilder sb = new StringBuilder(CommonUtils.joinCapacity(length, 1, sep.length(), length));
                SortableSongList first = entries[0];
                sb.append(first != null ? first.toString() : "");
                for (int i = 1; i < length; i++) {
                    sb.append(sep);
                    SortableSongList entry = entries[i];
                    sb.append(entry != null ? entry.toString() : "");
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * A null separator becomes ", ". When formatted is true each file's name is used,
     * otherwise its path. The list must be non-null and hold FileEntry elements.
     */
    public static String joinItems(List list, String separator, boolean formatted) {
        if (separator == null) {
            separator = ", ";
        }
        // An empty list returns before any element is cast or read.
        int size = list.size();
        if (size == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(CommonUtils.joinCapacity(size, 1, separator.length(), size));
        if (formatted) {
            sb.append(((FileEntry) list.get(0)).getName());
        } else {
            sb.append(((FileEntry) list.get(0)).path);
        }
        for (int i = 1; i < size; i++) {
            if (formatted) {
                sb.append(separator);
                sb.append(((FileEntry) list.get(i)).getName());
            } else {
                sb.append(separator);
                sb.append(((FileEntry) list.get(i)).path);
            }
        }
        return sb.toString();
    }

    /**
     * Splits template on '%' pairs into literal parts (type -1) and token parts. An unknown name is
     * kept as literal text from its opening '%'. "%%" yields a single "%". An unmatched trailing
     * '%' and the rest after it stay literal.
     */
    public final void parse(String template) {
        ArrayList parts = this.parts;
        parts.clear();
        // end holds the index of the last consumed '%' and is -1 before any. Each pass of the loop
        // starts scanning just after it.
        int end = -1;
        while (true) {
            int start = end + 1;
            try {
                int open = template.indexOf(37, start);
                if (open >= 0) {
                    // Literal text between the previous token and this '%'. Both branches give the
                    // same substring, because start is 0 while end is -1.
                    if (start < open) {
                        if (end >= 0) {
                            parts.add(new TemplateToken(-1, template.substring(start, open)));
                        } else {
                            parts.add(new TemplateToken(-1, template.substring(0, open)));
                        }
                    }
                    int nameStart = open + 1;
                    end = template.indexOf(37, nameStart);
                    if (end >= 0) {
                        if (end > nameStart) {
                            // This is the NAME:group form. When a ':' falls inside this %...% pair
                            // and the part before it is a known name, parseGroup takes the body up
                            // to the next '%' and returns that '%''s index in the template. If it
                            // returns -1 because the body is empty, parsing stops here.
                            int colon = template.indexOf(58, nameStart);
                            if (colon > 0 && colon < end) {
                                int tokenId = lookupToken(template.substring(nameStart, colon));
                                if (tokenId > -1) {
                                    int groupStart = colon + 1;
                                    end = parseGroup(tokenId, template.substring(groupStart), groupStart, parts, true);
                                    if (end >= 0) {
                                        continue;
                                    }
                                    return;
                                }
                            }
                            // Without a usable ':', the whole text between the two '%' must be a
                            // known name to become a token.
                            int tokenId = lookupToken(template.substring(nameStart, end));
                            if (tokenId > -1) {
                                parts.add(new TemplateToken(tokenId, null));
                                continue;
                            }
                            // An unknown name keeps its opening '%' but not its closing one. For
                            // example, "50%off%TITLE%" gives the literal "50", the literal "%off",
                            // and then a TITLE token, because the closing '%' after "off" is
                            // scanned again as an opening.
                            parts.add(new TemplateToken(-1, template.substring(open, end)));
                        } else {
                            // Adjacent '%' characters, as in "%%", give one literal "%", and
                            // scanning resumes after the second '%'.
                            parts.add(new TemplateToken(-1, "%"));
                            continue;
                        }
                        // the closing '%' may open the next token
                        end--;
                        continue;
                    }
                    if (open < template.length()) {
                        parts.add(new TemplateToken(-1, template.substring(open)));
                        return;
                    }
                } else if (start < template.length()) {
                    parts.add(new TemplateToken(-1, template.substring(start)));
                    return;
                }
            } catch (Exception e) {
                // Any exception ends parsing. If no closing '%' was recorded, the whole template
                // is added as one literal; otherwise the text after index end is added, without
                // removing parts already added.
                if (end == -1) {
                    parts.add(new TemplateToken(-1, template));
                } else {
                    end++;
                    if (end < template.length()) {
                        parts.add(new TemplateToken(-1, template.substring(end)));
                    }
                }
            }
            return;
        }
    }

    /**
     * Switching setlists restarts the running index at 1.
     */
    public final void setSongSource(Setlist setlist) {
        this.songSource = setlist;
        this.setlistIndex = 1;
    }

    /**
     * Lets each parsed part append itself for the song, in parse order, then returns the buffer's
     * text as a new String. Because the buffer is shared, a render call must finish before the
     * next one starts.
     */
    public final String render(Song song) {
        StringBuilder outputBuffer = this.outputBuffer;
        outputBuffer.delete(0, outputBuffer.length());
        ArrayList parts = this.parts;
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            ((TemplateToken) parts.get(i)).appendTo(outputBuffer, song, this);
        }
        return outputBuffer.toString();
    }

    /**
     * Built-in names are checked first. Extra names are consulted only after initExtendedKeys has
     * run. Unknown names give -1.
     */
    public final int lookupToken(String name) {
        Integer num = (Integer) tokenIds.get(name);
        if (this.extendedKeys && num == null) {
            num = (Integer) this.extraTokenIds.get(name);
        }
        if (num == null) {
            return -1;
        }
        return num;
    }

    /**
     * True only when the template parsed to exactly one TITLE token (id 0), as "%TITLE%" does.
     */
    public final boolean isTitleOnly() {
        ArrayList parts = this.parts;
        return parts.size() == 1 && ((TemplateToken) parts.get(0)).type == 0;
    }

    /**
     * Reports whether a group's token has data for the song. List fields must be non-null, text
     * fields non-empty, and counts or ids positive. Literal groups (-1) need non-empty text. The
     * ids grouped together without a check, along with 45, always count as present, and an id with
     * no case gives false.
     */
    public final boolean hasContent(Song song, TemplateGroup templateGroup) {
        switch (templateGroup.type) {
            case -1:
                if (templateGroup.text == null || templateGroup.text.length() <= 0) {
                    return false;
                }
                break;
            case 0:
                if (song.title.length() <= 0) {
                    return false;
                }
                break;
            case 1:
                if (song.artists == null) {
                    return false;
                }
                break;
            case 2:
                if (song.books == null) {
                    return false;
                }
                break;
            case 3:
                if (song.genres == null) {
                    return false;
                }
                break;
            case 4:
                if (song.composers == null) {
                    return false;
                }
                break;
            case 5:
                if (song.sourceTypes == null) {
                    return false;
                }
                break;
            case 6:
                if (song.customGroups == null) {
                    return false;
                }
                break;
            case 7:
                if (song.keys == null) {
                    return false;
                }
                break;
            case 8:
                if (song.signatures == null) {
                    return false;
                }
                break;
            case 9:
                if (song.custom == null || song.custom.length() <= 0) {
                    return false;
                }
                break;
            case 10:
                if (song.custom2 == null || song.custom2.length() <= 0) {
                    return false;
                }
                break;
            case 11:
                if (song.tempos.size <= 0) {
                    return false;
                }
                break;
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 24:
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
            case 32:
                break;
            case 13:
                // A duration counts only when it is positive and also formats to non-empty text.
                if (song.duration <= 0 || Clock.formatDuration(song.duration).length() <= 0) {
                    return false;
                }
                break;
            case 15:
                if (song.years == null) {
                    return false;
                }
                break;
            case 16:
                if (song.collections == null) {
                    return false;
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                if (song.audioFiles.size() <= 0) {
                    return false;
                }
                break;
            case 28:
                if (song.externalSongId <= 0) {
                    return false;
                }
                break;
            case 29:
                if (song.sortTitle.length() <= 0) {
                    return false;
                }
                break;
            case 34:
                if (song.keywords.length() <= 0) {
                    return false;
                }
                break;
            case 41:
                if (!song.hasCapo() || song.isCapoHidden()) {
                    return false;
                }
                break;
            case 42:
                // Setlist notes are looked up by song id, and only when a setlist has been set.
                ImageEntry imageEntry = this.songSource != null ? (ImageEntry) this.songSource.songNotes.get(song.id) : null;
                if (imageEntry == null || imageEntry.text == null) {
                    return false;
                }
                break;
            case 43:
                if (song.notes == null || song.notes.text == null) {
                    return false;
                }
                break;
            case 44:
                // The MIDI formatter is built on first need from the weakly held context. If the
                // context was never set or has been collected, the token counts as empty.
                if (this.midiSender == null && this.contextRef != null) {
                    Context context = (Context) this.contextRef.get();
                    if (context != null) {
                        this.midiSender = new MidiCommandFormatter(context, false);
                    }
                }
                if (this.midiSender == null || song.midiCommands.size() <= 0) {
                    return false;
                }
                break;
            case 45:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Only the first call creates extraTokenIds, so later calls change nothing. INDEX and POSITION
     * share id 45. Ids 41 to 45 are the extra cases that hasContent checks.
     */
    public final void initExtendedKeys() {
        Integer indexId = 45;
        if (!this.extendedKeys) {
            this.extendedKeys = true;
            this.extraTokenIds = new HashMap();
            this.extraTokenIds.put("CAPO", 41);
            this.extraTokenIds.put("SETLIST_NOTES", 42);
            this.extraTokenIds.put("SONG_NOTES", 43);
            this.extraTokenIds.put("MIDI_COMMANDS", 44);
            this.extraTokenIds.put("INDEX", indexId);
            this.extraTokenIds.put("POSITION", indexId);
        }
    }

    /**
     * Parses a group body into a TemplateGroup added to target. ${VALUE} inserts the group's own
     * token, keeping any text after VALUE as its argument. ${NAME} inserts another token, and
     * ${NAME:...} becomes a nested group parsed recursively with topLevel false. Text after the
     * first top-level '|' goes to the alternative parts. At top level, the body ends at the first
     * '%', and the method returns end + offset, the index of that '%' in the caller's string. For
     * example, "by ${VALUE}|no artist" gives main parts "by " and the token, and the alternative
     * "no artist".
     */
    public final int parseGroup(int tokenId, String text, int offset, ArrayList target, boolean topLevel) {
        String body = text;
        int end;
        if (topLevel) {
            end = text.indexOf(37);
            // A top-level body that is empty or has no closing '%' gives -1, and nothing is added
            // to target.
            if (end <= 0) {
                return -1;
            }
            body = text.substring(0, end);
        } else {
            end = text.length();
        }
        ArrayList mainParts = new ArrayList();
        // A '|' anywhere in the body creates the alternative list. A '|' that appears only inside
        // ${...} therefore leaves an empty but non-null list.
        ArrayList altParts = body.indexOf(124) >= 0 ? new ArrayList() : null;
        StringBuilder sb = new StringBuilder(body.length());
        int length = body.length();
        // depth counts open ${ pairs. Only the outermost pair is cut out here; inner ${, } and
        // text are copied into sb for the recursive call.
        int depth = 0;
        ArrayList current = mainParts;
        for (int pos = 0; pos < length; pos++) {
            char charAt = body.charAt(pos);
            if (charAt == '$') {
                // A '$' at the very end of the body stays literal and ends the scan.
                if (pos + 1 >= end) {
                    sb.append(charAt);
                    break;
                }
                if (body.charAt(pos + 1) == '{') {
                    depth++;
                    if (depth == 1) {
                        if (sb.length() > 0) {
                            current.add(new TemplateToken(-1, sb.toString()));
                            sb.setLength(0);
                        }
                        // skip the opening brace
                        pos++;
                        continue;
                    }
                }
                sb.append(charAt);
            } else if (charAt == '}' && depth > 0) {
                depth--;
                if (depth > 0) {
                    sb.append(charAt);
                } else {
                    String inner = sb.toString();
                    if (inner.startsWith("VALUE")) {
                        TemplateToken valueToken = new TemplateToken(tokenId, null);
                        if (inner.length() > 5) {
                            valueToken.argument = inner.substring(5);
                        }
                        current.add(valueToken);
                    } else {
                        int colon = inner.indexOf(58);
                        // Inside ${...}, a name without ':' adds a plain token, and NAME:rest adds
                        // a nested group parsed from rest. An unknown name is dropped without
                        // adding anything.
                        if (colon <= 0 || colon >= end) {
                            int innerId = lookupToken(inner);
                            if (innerId > -1) {
                                current.add(new TemplateToken(innerId, null));
                            }
                        } else {
                            int innerId = lookupToken(inner.substring(0, colon));
                            if (innerId > -1) {
                                parseGroup(innerId, inner.substring(colon + 1), colon + 1, current, false);
                            }
                        }
                    }
                    sb.setLength(0);
                }
            } else if (charAt == '|' && depth == 0 && altParts != null && current != altParts) {
                // text after the first top-level '|' is the alternative
                if (sb.length() > 0) {
                    current.add(new TemplateToken(-1, sb.toString()));
                    sb.setLength(0);
                }
                current = altParts;
            } else {
                sb.append(charAt);
            }
        }
        // Trailing literal text goes to whichever list is current, main or alternative.
        if (sb.length() > 0) {
            current.add(new TemplateToken(-1, sb.toString()));
        }
        TemplateGroup templateGroup = new TemplateGroup(tokenId, null);
        templateGroup.parts = mainParts;
        templateGroup.alternativeParts = altParts;
        target.add(templateGroup);
        return end + offset;
    }

    /**
     * Joins the numbers held in values with separator, or fallbackSeparator when separator is
     * null; no numbers give "".
     */
    public static String joinParts(String separator, BeatCounter values, String fallbackSeparator) {
        String sep = separator != null ? separator : fallbackSeparator;
        StringBuilder sb = new StringBuilder();
        // Only the first values.size entries of the values array are joined, even if the array is
        // longer.
        for (int i = 0; i < values.size; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(values.values[i]);
        }
        return sb.toString();
    }
}
