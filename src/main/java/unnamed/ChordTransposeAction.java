/*
 * Rewrites the editor's song text into a new key when a transpose change is reported, then puts
 * the result into the activity's editText. It first works out a letter shift and a semitone shift
 * from the document's display settings. It then takes one of two paths. For a ChordProRenderer
 * source, it scans the text character by character, transposing bracketed chords and chords in
 * grid sections and rewriting key and abc directives. For any other source, it splits the text
 * into lines and transposes only lines that are mostly chords. The activity's displaySettings and
 * transposeOffset are updated as a side effect.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class ChordTransposeAction implements TransposeCallback
{
    public final TextEditorActivity activity;
    public final boolean keepChords;
    /**
     * The ChordPro scan reads text only up to this index; it also sizes the output builder.
     */
    public final int length;
    public final SongRenderer chordSource;
    public final String text;

    public ChordTransposeAction(TextEditorActivity activity, boolean keepChords, int length, SongRenderer chordSource, String text)
    {
        this.activity = activity;
        this.keepChords = keepChords;
        this.length = length;
        this.chordSource = chordSource;
        this.text = text;
    }

    @Override
    public final void onTransposeChanged(PdfDocumentState file, final boolean applied)
    {
        final TextEditorActivity cls = activity;
        final DisplaySettings displaySettings = file.format;
        // Stores the reported settings on the activity so later reads through cls.displaySettings
        // see this same object.
        cls.displaySettings = displaySettings;
        final int g = KeyInfo.semitonesBetween(displaySettings.targetKey.letter, displaySettings.targetKey.accidental, displaySettings.originalKey.letter, displaySettings.originalKey.accidental);
        // Java's remainder keeps the sign, so the offset ends up between -11 and 11.
        cls.transposeOffset %= 12;
        // n is the total shift written into abc sections as %%mstranspose; for example, g = 2 and
        // an offset of 3 give n = 5.
        final int n = g + cls.transposeOffset;
        final DisplaySettings settings = cls.displaySettings;
        // use the target key when one is set, otherwise the original key
        final KeyInfo key = (settings.targetKey.letter >= 0) ? settings.targetKey : settings.originalKey;
        final KeyInfo originalKey = settings.originalKey;
        final int letterShift = key.letter - originalKey.letter;
        int[] v = Chord.letterSemitones;
        // Converts the original key to an absolute semitone count. Each full group of 7 letters
        // adds 12, letterSemitones gives the letter's place within the group, and the accidental
        // is added. For letter 9 this is 12 + letterSemitones[2] + accidental.
        final int originalSemitones = 12 * ((originalKey.letter + 7) / 7 - 1) + v[originalKey.letter % 7] + originalKey.accidental;
        // The semitone distance from the original key to the chosen key, using the same
        // conversion; every chord below is moved by this and letterShift.
        final int semitoneShift = 12 * ((key.letter + 7) / 7 - 1) + v[key.letter % 7] + key.accidental - originalSemitones;
        // This runs after semitoneShift is computed, so the shift below still uses the old original key.
        if (keepChords && applied)
        {
            // make the original key match the target key, since the chords are changed in the text itself
            settings.originalKey = new KeyInfo(settings.targetKey);
        }
        StringBuilder sb = new StringBuilder( length );
        int i, ch;
        // Set at the start of a grid line, so leading bar symbols are copied before chord text
        // begins.
        boolean newline = true;
        boolean inAbc = false;
        boolean inGrid = false;
        if (chordSource instanceof ChordProRenderer)
        {
            // Collects the characters of one grid chord until a space or line break ends it.
            StringBuilder cb = new StringBuilder();
            // inChord is set between '[' and ']', and chordStart holds the index of the '['; those
            // characters are held back until the bracket closes.
            boolean inChord = false;
            int chordStart = 0;
            // The label lets the line-skipping loops below jump straight to the next character.
            block_21:
            for (i = 0; i < this.length; ++i)
            {
                ch = text.charAt(i);
                // Inside a grid, only an end directive is handled here; every other character
                // falls through to the branches below.
                if (inGrid)
                {
                    if (ch == '{')
                    {
                        if (TextEditorActivity.matchesAt(i, text, "{eog}", this.length)) {
                            sb.append("{eog}");
                            inGrid = false;
                            // Skips the remaining 4 characters of the 5-character {eog}; the
                            // loop's ++i moves past the last one.
                            i += 4;
                            continue;
                        } else if (TextEditorActivity.matchesAt(i, text, "{end_of_grid}", this.length)) {
                            sb.append("{end_of_grid}");
                            inGrid = false;
                            i += 12;
                            continue;
                        }
                    }
                }
                else if (inAbc)
                {
                    if (ch == '{')
                    {
                        if (TextEditorActivity.matchesAt(i, text, "{eoa}", this.length)) {
                            sb.append("{eoa}");
                            inAbc = false;
                            i += 4;
                            continue;
                        } else if (TextEditorActivity.matchesAt(i, text, "{end_of_abc}", this.length)) {
                            sb.append("{end_of_abc}");
                            inAbc = false;
                            i += 11;
                            continue;
                        }
                    }
                }
                if (ch == '{')
                {
                    // start of a grid
                    if (TextEditorActivity.matchesAt(i, text, "{sog", this.length) || TextEditorActivity.matchesAt(i, text, "{start_of_grid", this.length)) {
                        newline = true;
                        inGrid = true;
                        sb.append((char) ch);
                        while (++i < this.length) {
                            ch = text.charAt(i);
                            sb.append((char) ch);
                            if (ch == '\n' || ch == '\r')
                                break;
                        }
                    }
                    else if (TextEditorActivity.matchesAt(i, text, "{start_of_abc", this.length) || TextEditorActivity.matchesAt(i, text, "{soa", this.length)) {
                        // After the abc start line, a %%mstranspose line carrying n is inserted,
                        // unless n is 0.
                        inAbc = true;
                        sb.append((char) ch);
                        while (++i < this.length) {
                            ch = text.charAt(i);
                            sb.append((char) ch);
                            if (ch == '\n' || ch == '\r') {
                                if (n != 0)
                                    sb.append("%%mstranspose ").append(n).append('\n');
                                break;
                            }
                        }
                    }
                    else if (TextEditorActivity.matchesAt(i, text, "{key:", this.length)) {
                        sb.append("{key:");
                        // The rest of the original key line is skipped, and continue then steps
                        // over its line break, which is not copied because the replacement already
                        // ends with '\n'.
                        i += 5;
                        // write the transposed key
                        sb.append(KeyInfo.format(key.letter, key.accidental, key.minor, false, false, AppFileTypes.chordNotation)).append("}\n");
                        // skip the rest of the original key line
                        while (++i < this.length) {
                            ch = text.charAt(i);
                            if (ch == '\n' || ch == '\r')
                                continue block_21;
                        }
                        continue block_21;
                    }
                    else {
                        // Any other brace is copied, and the characters after it go through the
                        // normal branches.
                        sb.append((char) ch);
                    }
                }
                else
                {
                    // Inside abc, every character other than a transpose line is copied verbatim,
                    // so abc notes are never treated as chords.
                    if ( inAbc )
                    {
                        // drop an existing transpose line, it was written again after the abc start
                        if (TextEditorActivity.matchesAt(i, text, "%%mstranspose", this.length)) {
                            while (++i < this.length) {
                                ch = text.charAt(i);
                                if (ch == '\n' || ch == '\r')
                                    continue block_21;
                            }
                            continue block_21;
                        }
                        else
                            sb.append((char) ch);
                    }
                    else if ( ch == '[' && !inChord )
                    {
                        inChord = true;
                        chordStart = i;
                    }
                    else if (ch == ']' && inChord)
                    {
                        // Parses the text between the brackets, for example 'Am' for '[Am]'
                        // starting at chordStart. If parsing fails, the original bracketed text is
                        // copied unchanged.
                        Chord c = Chord.parse(AppFileTypes.chordNotation, text.substring(chordStart + 1, i), true, AppFileTypes.chordNotation);
                        if (c != null)
                        {
                            c.transpose(letterShift, semitoneShift);
                            sb.append('[').append(c.name).append(']');
                        }
                        else
                            sb.append(text, chordStart, i + 1);
                        inChord = false;
                    }
                    else if ( inGrid )
                    {
                        // at the start of a grid line, copy the bar symbols before the chords
                        if ( newline )
                        {
                            // these characters are allowed before the chords start
                            if ( ch == '|' || ch == ':')
                            {
                                sb.append((char) ch);
                                // add all characters until we find the chord
                                while (++i < this.length) {
                                    ch = text.charAt(i);
                                    // a letter or a space marks the start of the chords
                                    if ( Character.isLetter(ch) || ch == ' ' ) {
                                        // Steps back so the next iteration handles the letter or
                                        // space as the start of the chord text.
                                        --i;
                                        break;
                                    }
                                    else
                                        sb.append((char) ch);

                                }
                                newline = false;
                            }
                            else
                                sb.append((char) ch);
                        }
                        else
                        {
                            // A space or line break ends the pending grid chord, which is
                            // transposed and written before the separator itself is copied.
                            if ( ch == ' ' || ch == '\n' || ch == '\r')
                            {
                                if ( ch == '\n' || ch == '\r' )
                                    newline = true;
                                if ( cb.length() > 0 )
                                {
                                    Chord c = Chord.parse(AppFileTypes.chordNotation, cb.toString(), true, AppFileTypes.chordNotation);
                                    if ( c != null )
                                    {
                                        c.transpose(letterShift, semitoneShift);
                                        sb.append(c.name);
                                    }
                                    else
                                        sb.append(cb.toString());
                                    cb.setLength(0);
                                }
                                sb.append((char) ch);
                            }
                            else
                                cb.append((char) ch);
                        }
                    }
                    else if ( !inChord )
                        sb.append((char)ch);
                }
            }
        }
        else
        {
            final Pattern spaces = Pattern.compile("\\s+");
            // split drops trailing empty lines, and '\n' is appended after each remaining line.
            final String[] lines = this.text.split("\n");
            final int lineCount = lines.length;
            int lineIndex = 0;
            while (lineIndex < lineCount) {
                final String line = lines[lineIndex];
                // Inserting a space splits adjacent bracketed chords such as '[C][G]' into
                // separate words before the whitespace split.
                final List<String> words = Arrays.asList(spaces.split(line.trim().replace("][", "] [")));
                final ArrayList<Chord> list = new ArrayList<Chord>();
                if (words != null) {
                    list.clear();
                    int nw = 0, nc = 0;
                    for (String str : words) {
                        // Empty words, '-' and '|' count toward neither total.
                        if (str.length() > 0 && !str.equals("-") && !str.equals("|")) {
                            final Chord chord = Chord.parse(AppFileTypes.chordNotation, str, false, AppFileTypes.chordNotation);
                            if (chord != null) {
                                list.add(chord);
                                ++nc;
                            } else if (str.startsWith("x")) {
                                try {
                                    Integer.parseInt(str.substring(1), 10);
                                    // a repeat count such as x2 is not counted as a word
                                    continue;
                                } catch (Exception ignored) {
                                    // not a repeat count
                                }
                            }
                            // Chords reach this line too, so nw is the total of counted words and
                            // nc the chords among them.
                            ++nw;
                        }
                    }
                    // only treat the line as a chord line when most of its words are chords
                    if (nw > 0 && nc >= 0.65f * nw && list.size() > 0) {
                        final int lineLength = line.length();
                        StringBuilder tokenText = new StringBuilder();
                        int ci = 0;
                        boolean ls = false;
                        // Walks the original line so its spacing is kept, matching each token
                        // against the next parsed chord in order; scanning stops once every chord
                        // has been placed.
                        for (i = 0; i < lineLength && ci < list.size(); ++i) {
                            final char c = line.charAt(i);
                            final boolean whitespace = Character.isWhitespace(c);
                            // The line's last character is added to the token and ends it, so a
                            // chord at the very end of the line is still written.
                            if (!whitespace && i != lineLength - 1) {
                                tokenText.append(c);
                                ls = true;
                            } else {
                                if (i == lineLength - 1)
                                    tokenText.append(c);
                                // ls shows the token has content, so runs of whitespace do not
                                // produce empty tokens.
                                if (ls || !whitespace) {
                                    final Chord chord = list.get(ci);
                                    final String oldName = chord.name;
                                    final String token = tokenText.toString();
                                    // The old name is read before transpose changes it, and only
                                    // that part of the token is replaced, so surrounding text such
                                    // as brackets stays.
                                    if (token.contains(oldName)) {
                                        chord.transpose(letterShift, semitoneShift);
                                        ++ci;
                                        sb.append(token.replace(oldName, chord.name));
                                    } else {
                                        // A token that does not contain the expected chord is
                                        // copied as is, and the same chord is tried on the next
                                        // token.
                                        sb.append(tokenText.toString());
                                    }
                                    tokenText.setLength(0);
                                    ls = false;
                                }
                                if (whitespace)
                                    sb.append(c);
                            }
                        }
                        // Copies the text after the last matched chord unchanged.
                        if (i < lineLength)
                            sb.append(line.substring(i));
                    } else {
                        sb.append(line);
                    }
                } else {
                    sb.append(line);
                }
                sb.append("\n");
                ++lineIndex;
            }
        }
        cls.editText.setText(sb.toString());
    }
}
