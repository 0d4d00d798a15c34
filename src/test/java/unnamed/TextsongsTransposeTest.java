/*
 * Tests the chord and key arithmetic behind transposing. transposeLine repeats the editor's shift
 * on a small scale. It works out the letter distance and the semitone distance between the two
 * keys, applies them to each parsed chord and writes the result over the chord's bracketed token.
 * The other tests step keys, parse chord names and pick a key from chords, and one runs the
 * editor's transpose action on real text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

/**
 * Chords in a song line move from the original key to the target key (letters and semitones,
 * as the editor's transpose does), keys step by semitones with their own sharps or flats.
 */
@RunWith(RobolectricTestRunner.class)
public class TextsongsTransposeTest {

    // The editor's shift from one key to another: letters apart and semitones apart.
    private static String transposeLine(String line, String[] chordNames, KeyInfo from, KeyInfo to) {
        // Keys are letter indices from C at 0 to B at 6, plus an accidental; C to Eb gives 2
        // letters and 3 semitones.
        int letterShift = to.letter - from.letter;
        // The target key comes first: semitonesBetween(0, 0, 6, 0) is B to C, which is +1.
        int semitones = KeyInfo.semitonesBetween(to.letter, to.accidental, from.letter, from.accidental);
        for (String name : chordNames) {
            Chord chord = Chord.parse(0, name, true, 0);
            chord.transpose(letterShift, semitones);
            String token = "[" + name + "]";
            // String.replace changes every copy of the token, and each later name sees the line as
            // already rewritten.
            line = line.replace(token, new StringReplacer(name, chord, 0).applyReplacement(token));
        }
        return line;
    }

    @Test
    public void transposesChordsOfALineToTheTargetKey() {
        String line = transposeLine("[C]Amazing [G/B]grace, how [Am7]sweet", new String[] {"C", "G/B", "Am7"},
                new KeyInfo(0, 0, false), new KeyInfo(1, 0, false));
        // C to D is 1 letter and 2 semitones. G/B becomes A/C#, because both the root and the bass
        // move.
        assertEquals("[D]Amazing [A/C#]grace, how [Bm7]sweet", line);
    }

    @Test
    public void editorTransposeKeepsABracketedWordThatIsNoChord() {
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        String text = "[Verse]\n[C]Amazing grace\n";
        PdfDocumentState file = new PdfDocumentState("grace.cho", 1, 1, "1-1", 1, 0, -1, -1);
        file.format = new DisplaySettings(0);
        file.format.targetKey = new KeyInfo(1, 0, false);
        // The action rewrites the editor's text; [Verse] does not parse as a chord and is left as
        // it is.
        new ChordTransposeAction(editor, false, text.length(), new ChordProRenderer(editor, 1.0F), text).onTransposeChanged(file, false);
        assertEquals("[Verse]\n[D]Amazing grace\n", editor.editText.getText().toString());
    }

    @Test
    public void chordsAreSpelledForAFlatTargetKey() {
        // C to Eb: the F# of the old key becomes A, Bb becomes Db, never C#.
        String line = transposeLine("[F#m] [Bb] [B]", new String[] {"F#m", "Bb", "B"},
                new KeyInfo(0, 0, false), new KeyInfo(2, -1, false));
        assertEquals("[Am] [Db] [D]", line);
    }

    @Test
    public void keyStepsWrapAtBAndCAndKeepFewestAccidentals() {
        KeyInfo key = new KeyInfo(6, 0, false);
        key.stepForward();
        assertEquals("C", key.toString());
        key.stepBack();
        assertEquals("B", key.toString());
        // G up a semitone is Ab (4 flats), not G# (8 sharps); F# and Gb tie and follow the key.
        KeyInfo g = new KeyInfo(4, 0, false);
        g.stepForward();
        assertEquals("Ab", g.toString());
        KeyInfo f = new KeyInfo(3, 0, false);
        f.stepForward();
        assertEquals("Gb", f.toString());
        KeyInfo e = new KeyInfo(4, 0, false).transpose(0, 0, -1, 1);
        assertEquals("F#", e.toString());
        // Keys move the short way round: B to C is +1 and C to B is -1.
        assertEquals(1, KeyInfo.semitonesBetween(0, 0, 6, 0));
        assertEquals(-1, KeyInfo.semitonesBetween(6, 0, 0, 0));
    }

    @Test
    public void readsChordNamesAndRejectsWords() {
        // The last argument changes the spelling, so Bm comes back as Hm; a first argument of 1
        // reads B as Bb.
        assertEquals("Hm", Chord.parse(0, "Bm", false, 1).name);
        assertEquals("Bb", Chord.parse(1, "B", false, 0).name);
        // A word that starts with a chord letter gives null, and so does a lowercase word.
        assertNull(Chord.parse(0, "And", false, 0));
        assertNull(Chord.parse(0, "amazing", true, 0));
        assertEquals("Em", Chord.parse(new KeyInfo(4, 0, false), 0, 0).name);
        assertEquals("C", Chord.parse(0, "Am", false, 0).toMajor().name);
    }

    @Test
    public void keyFromChordsFavoursTheTonic() {
        ArrayList<Chord> chords = new ArrayList<>();
        for (String name : new String[] {"Em", "C", "G", "D", "Em"}) {
            chords.add(Chord.parse(0, name, false, 0));
        }
        // The chords fit G major and E minor alike; Em, which appears twice and both first and
        // last, makes the result Em.
        assertEquals("Em", KeyInfo.fromChords(chords).toString());
    }
}
