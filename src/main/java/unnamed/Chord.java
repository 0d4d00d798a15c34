/*
 * Models a chord symbol as a root letter, an accidental count, a type, a suffix and an optional
 * bass, so it can be moved by letters and semitones and spelled again. parse reads the root and
 * any trailing slash bass with readNote and sets the type from the start of the remaining text. In
 * strict mode it rejects suffixes that do not look like a chord's. transpose and toMajor leave the
 * pitch arithmetic to KeyInfo.transpose, and name is then rebuilt by buildName through
 * KeyInfo.format in the output naming. The copy constructor duplicates every field, so a copy can
 * be transposed without touching the original.
 */
package unnamed;

/**
 * A chord as written in a song: a root (letter 0 = C ... 6 = B with an accidental, letter -1 for
 * a token that is no chord), a type (major, diminished, augmented or minor), the rest of the name
 * (suffix, e.g. "7" or "sus4") and an optional slash bass. name is the text shown for it, built
 * again after each transposition.
 */
public final class Chord {
    /**
     * Semitones above C for each letter index, e.g. letter 4 (G) is 7.
     */
    public static final int[] letterSemitones = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Codes kept in type. Only MINOR changes how the root is formatted; diminished and augmented
     * markers stay in suffix.
     */
    public static final int MAJOR = 0;
    public static final int DIMINISHED = 1;
    public static final int AUGMENTED = 2;
    public static final int MINOR = 3;

    public int letter;
    /**
     * Net sharps minus flats read after the letter: "Bb" gives -1 and "F##" gives 2.
     */
    public int accidental;
    public int type;
    public String suffix;
    /**
     * -1 means the chord has no slash bass.
     */
    public int bassLetter = -1;
    public int bassAccidental;
    public String name;
    // A ChordPro annotation ("[*Coda]"): shown like a chord, never transposed or taken for a key.
    public boolean ignored;
    // Note names the chord is written out with (0 English, 1-3 German, see KeyInfo.format).
    public int naming;
    public boolean lowerCase;
    public boolean plain;

    /**
     * bass is read with inputNaming and kept only when the whole string is one note; otherwise the
     * chord has no bass. A root letter below 0 makes text the name exactly as given.
     */
    public Chord(int letter, int accidental, int type, String suffix, String bass, String text, boolean ignored, int inputNaming, int naming, boolean lowerCase, boolean plain) {
        this.letter = letter;
        this.accidental = accidental;
        this.type = type;
        this.suffix = suffix;
        this.ignored = ignored;
        this.naming = naming;
        this.lowerCase = lowerCase;
        this.plain = plain;
        if (bass != null) {
            int[] note = readNote(bass, 0, inputNaming);
            if (note != null && note[2] == bass.length()) {
                bassLetter = note[0];
                bassAccidental = note[1];
            }
        }
        this.name = letter < 0 ? text : buildName();
    }

    /**
     * Copies every field, so the copy can be transposed without changing chord.
     */
    public Chord(Chord chord) {
        this.letter = chord.letter;
        this.accidental = chord.accidental;
        this.type = chord.type;
        this.suffix = chord.suffix;
        this.bassLetter = chord.bassLetter;
        this.bassAccidental = chord.bassAccidental;
        this.name = chord.name;
        this.ignored = chord.ignored;
        this.naming = chord.naming;
        this.lowerCase = chord.lowerCase;
        this.plain = chord.plain;
    }

    /**
     * Reads a chord name such as "C", "F#m7", "Bbmaj7/D" or "Hm" (German naming). inputNaming
     * is the naming it is written in, naming the one it is shown in. A lenient read (text in
     * brackets) takes any text after the root as suffix; otherwise the suffix must look like a
     * chord's, so that words in lyrics are not taken for chords. Returns null for no chord.
     */
    public static Chord parse(int inputNaming, String text, boolean lenient, int naming) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // A leading '*' gives an ignored annotation named by the rest of the text: "*Coda" shows
        // "Coda".
        if (s.startsWith("*")) {
            return new Chord(-1, 0, MAJOR, "", null, s.substring(1), true, inputNaming, naming, false, false);
        }
        int[] root = readNote(s, 0, inputNaming);
        if (root == null) {
            return null;
        }
        String rest = s.substring(root[2]);
        String bass = null;
        // Only a slash followed by nothing but a note counts as a bass. In "C6/9" the 9 is no
        // note, so the suffix stays "6/9".
        int slash = rest.lastIndexOf('/');
        if (slash >= 0) {
            String bassText = rest.substring(slash + 1);
            int[] note = readNote(bassText, 0, inputNaming);
            if (note != null && note[2] == bassText.length()) {
                bass = bassText;
                rest = rest.substring(0, slash);
            }
        }
        int type = MAJOR;
        String suffix = rest;
        // min is tested before m, so "Cmin7" keeps suffix "7", and maj is excluded, so "Cmaj7"
        // stays major with suffix "maj7". Minor markers are stripped because buildName adds minor
        // back through KeyInfo.format. Dim and aug markers stay in suffix, since the name is built
        // from the suffix.
        if (rest.startsWith("min")) {
            type = MINOR;
            suffix = rest.substring(3);
        } else if (rest.startsWith("m") && !rest.startsWith("maj")) {
            type = MINOR;
            suffix = rest.substring(1);
        } else if (rest.startsWith("-")) {
            type = MINOR;
            suffix = rest.substring(1);
        } else if (rest.startsWith("dim") || rest.startsWith("o")) {
            type = DIMINISHED;
        } else if (rest.startsWith("aug") || rest.startsWith("+")) {
            type = AUGMENTED;
        }
        // The suffix must be a run of these tokens. "Dear" reads root D with suffix "ear", which
        // fails the test, so it is not a chord.
        if (!lenient && !suffix.matches("(maj|M|dim|o|aug|\\+|sus|add|no|alt|[0-9#b()\\-+/^])*")) {
            return null;
        }
        return new Chord(root[0], root[1], type, suffix, bass, s, false, inputNaming, naming, false, false);
    }

    /**
     * The chord of a key's other mode: the relative minor of a major key, or the minor key itself.
     * Null when no key is set.
     */
    public static Chord parse(KeyInfo key, int inputNaming, int naming) {
        if (key.letter < 0) {
            return null;
        }
        if (key.minor) {
            return new Chord(key.letter, key.accidental, MINOR, "", null, "", false, inputNaming, naming, false, false);
        }
        // Moving five letters and nine semitones up gives the relative minor: C major (letter 0)
        // becomes letter 5, A minor.
        KeyInfo relative = new KeyInfo(key.letter, key.accidental, false).transpose(5, 9, 0, 0);
        return new Chord(relative.letter, relative.accidental, MINOR, "", null, "", false, inputNaming, naming, false, false);
    }

    // Reads a note name at start: {letter, accidental, end}, or null.
    private static int[] readNote(String s, int start, int inputNaming) {
        if (start >= s.length()) {
            return null;
        }
        // German namings (1 to 3) read H as B. Namings 1 and 2 also read B as B flat, while 3
        // reads B as the English B.
        char c = Character.toUpperCase(s.charAt(start));
        int letter;
        int accidental = 0;
        boolean german = inputNaming >= 1 && inputNaming <= 3;
        if (german && c == 'H') {
            letter = 6;
        } else if (german && c == 'B' && inputNaming != 3) {
            letter = 6;
            accidental = -1;
        } else {
            letter = "CDEFGAB".indexOf(c);
            if (letter < 0) {
                return null;
            }
        }
        if (s.charAt(start) != c) {
            // Lower-case roots are not read as chords ("a", "b" are words).
            return null;
        }
        int i = start + 1;
        // Counts any run of sharp and flat signs, so "Ebb" reads E with accidental -2.
        while (i < s.length()) {
            char a = s.charAt(i);
            if (a == '#' || a == '\u266f') {
                accidental++;
            } else if (a == 'b' || a == '\u266d') {
                accidental--;
            } else {
                break;
            }
            i++;
        }
        // end is the index just after the last accidental, where the rest of the chord text
        // begins.
        return new int[] {letter, accidental, i};
    }

    public final boolean isMinor() {
        return type == MINOR;
    }

    /** The relative major triad of a minor chord (three semitones, two letters up); else this. */
    public final Chord toMajor() {
        // Returns this, not a copy, for chords that are not minor and for non-chords. Callers must
        // not change the result expecting the original to stay untouched.
        if (!isMinor() || letter < 0) {
            return this;
        }
        // Two letters and three semitones up turns A minor into C. The suffix and bass are not
        // carried over.
        KeyInfo major = new KeyInfo(letter, accidental, false).transpose(2, 3, 0, 0);
        return new Chord(major.letter, major.accidental, MAJOR, "", null, "", false, naming, naming, lowerCase, plain);
    }

    /**
     * Moves root and bass letterShift letters and semitoneShift semitones, so the chord is spelled
     * for the target key (e.g. Bb from C to D is C, F# from C to Eb is A).
     */
    public final void transpose(int letterShift, int semitoneShift) {
        // Non-chords, ignored annotations and zero shifts keep their name unchanged.
        if (letter < 0 || ignored || (letterShift == 0 && semitoneShift == 0)) {
            return;
        }
        KeyInfo root = new KeyInfo(letter, accidental, false).transpose(letterShift, semitoneShift, 0, 0);
        letter = root.letter;
        accidental = root.accidental;
        // The bass moves by the same shift, so a slash chord keeps its interval to the root.
        if (bassLetter >= 0) {
            KeyInfo bass = new KeyInfo(bassLetter, bassAccidental, false).transpose(letterShift, semitoneShift, 0, 0);
            bassLetter = bass.letter;
            bassAccidental = bass.accidental;
        }
        // Only the root and bass are spelled again; the suffix text is reused as it is.
        name = buildName();
    }

    private String buildName() {
        // The minor flag goes to KeyInfo.format, which writes the root in the output naming. The
        // bass is always formatted as not minor.
        StringBuilder b = new StringBuilder(KeyInfo.format(letter, accidental, type == MINOR, lowerCase, plain, naming));
        b.append(suffix);
        if (bassLetter >= 0) {
            b.append('/').append(KeyInfo.format(bassLetter, bassAccidental, false, lowerCase, plain, naming));
        }
        return b.toString();
    }

    @Override
    public String toString() {
        // Returns the display name, so a Chord can be appended straight into text.
        return name;
    }
}
