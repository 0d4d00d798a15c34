/*
 * Models a key as a letter, an accidental and a minor flag, and works on it through static helpers
 * that share two tables. semitone turns a letter and accidental into a pitch class through
 * Chord.letterSemitones, and fifths places a key on the circle of fifths through LETTER_FIFTHS.
 * fromChords scores candidate keys from a chord list, and transpose respells a moved key. stepBack
 * and stepForward change this key in place through transpose, and format and toString turn the
 * fields back into a name.
 */
package unnamed;

/**
 * A music key: a letter (0 = C ... 6 = B, -1 when no key is set), an accidental (sharps positive,
 * flats negative) and whether the key is minor.
 */
public final class KeyInfo {
    // Place of each natural major key on the circle of fifths (sharps positive, flats negative).
    private static final int[] LETTER_FIFTHS = {0, 2, 4, -1, 1, 3, 5};
    /**
     * Letter names in the same 0..6 order as letter, read by format.
     */
    private static final String LETTERS = "CDEFGAB";

    public int letter;
    public int accidental;
    public boolean minor;

    public KeyInfo(int letter, int accidental, boolean minor) {
        this.letter = letter;
        this.accidental = accidental;
        this.minor = minor;
    }

    public KeyInfo(KeyInfo key) {
        this(key.letter, key.accidental, key.minor);
    }

    public KeyInfo(Chord chord) {
        this(chord.letter, chord.accidental, chord.isMinor());
    }

    /**
     * The key the chords suggest: each of the 24 keys scores a point for every chord whose root
     * lies in its scale with the quality the scale gives that degree, and two more when the first
     * or the last chord is its tonic chord. The best key takes the spelling of its tonic chord
     * when the song has one, else the spelling with the fewest sharps or flats. C major when there
     * are no chords.
     */
    public static KeyInfo fromChords(java.util.List<Chord> chords) {
        // Degrees of the major scale and the minor flag of each degree's triad.
        int[] degrees = {0, 2, 4, 5, 7, 9, 11};
        // Index d pairs with degrees[d], so degrees 2, 4 and 9 take minor triads.
        boolean[] degreeMinor = {false, true, true, false, false, true, false};
        int bestScore = -1;
        int bestTonic = 0;
        boolean bestMinor = false;
        // Candidates run tonic 0 major, tonic 0 minor, tonic 1 major and so on. Only a higher
        // score replaces the best, so the earliest candidate wins a tie.
        for (int tonic = 0; tonic < 12; tonic++) {
            for (int m = 0; m < 2; m++) {
                boolean minor = m == 1;
                // a minor key uses the scale of its relative major
                int majorTonic = minor ? (tonic + 3) % 12 : tonic;
                int score = 0;
                for (int i = 0; i < chords.size(); i++) {
                    Chord chord = chords.get(i);
                    // floorMod keeps the degree in 0..11 when the chord lies below the tonic; for
                    // example, chord 2 against tonic 7 gives 7, not -5.
                    int degree = Math.floorMod(semitone(chord.letter, chord.accidental) - majorTonic, 12);
                    for (int d = 0; d < 7; d++) {
                        // The degrees are distinct, so a chord scores at most one point here.
                        if (degrees[d] == degree && degreeMinor[d] == chord.isMinor()) {
                            score++;
                        }
                    }
                    boolean tonicChord = semitone(chord.letter, chord.accidental) == tonic && chord.isMinor() == minor;
                    // A one-chord list is both first and last but gets the bonus once. For
                    // example, chords at semitones 0, 7 and 0, all major, give tonic 0 major 3
                    // points plus 2 and 2, that is 7.
                    if (tonicChord && (i == 0 || i == chords.size() - 1)) {
                        score += 2;
                    }
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestTonic = tonic;
                    bestMinor = minor;
                }
            }
        }
        // The first chord that is the winner's tonic chord supplies the letter and accidental
        // exactly as the song writes them.
        for (Chord chord : chords) {
            if (semitone(chord.letter, chord.accidental) == bestTonic && chord.isMinor() == bestMinor) {
                return new KeyInfo(chord.letter, chord.accidental, bestMinor);
            }
        }
        // With no chords every score is 0, so tonic 0 major wins, and transpose with 0 steps
        // returns letter 0, accidental 0, that is C major. Mode 0 sends any spelling tie to the
        // sharp side.
        return new KeyInfo(0, 0, bestMinor).transpose(0, 0, bestTonic, 0);
    }

    /** Semitone (0..11) of a letter and accidental. */
    public static int semitone(int letter, int accidental) {
        // letter is wrapped into 0..6 before the table lookup and the sum into 0..11, so an
        // accidental such as -1 on letter 0 still gives a pitch class in range.
        return Math.floorMod(Chord.letterSemitones[Math.floorMod(letter, 7)] + accidental, 12);
    }

    /**
     * Semitones from the second key up to the first, taken the short way (-5..6); 0 when either
     * key is not set.
     */
    public static int semitonesBetween(int letter, int accidental, int otherLetter, int otherAccidental) {
        if (letter < 0 || otherLetter < 0) {
            return 0;
        }
        int steps = Math.floorMod(semitone(letter, accidental) - semitone(otherLetter, otherAccidental), 12);
        // For example, a difference of 7 becomes -5 while 6 stays 6, so a tritone is always
        // counted upward.
        return steps > 6 ? steps - 12 : steps;
    }

    /** One int for a letter and accidental, so two keys can be compared at once. */
    public static int pack(int letter, int accidental) {
        // accidental is masked to its low byte, so -1 packs as 0xFF: letter 1 with accidental -1
        // gives 511.
        return (letter << 8) | (accidental & 0xFF);
    }

    /**
     * The key's name, e.g. "F#m" or "Bb". naming 1 and 2 use German names (H for B, B for Bb),
     * 3 uses H for B but keeps Bb; plain forces English letters.
     */
    public static String format(int letter, int accidental, boolean minor, boolean lowerCase, boolean plain, int naming) {
        if (letter < 0) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        int n = Math.floorMod(letter, 7);
        int acc = accidental;
        // The German forms apply only to letter 6, and only when plain is false and naming is 1, 2
        // or 3.
        if (!plain && n == 6 && naming >= 1 && naming <= 3) {
            if (acc == -1 && naming != 3) {
                name.append('B');
                acc = 0;
            } else {
                name.append(acc == -1 ? 'B' : 'H');
            }
        } else {
            name.append(LETTERS.charAt(n));
        }
        // The accidental repeats its sign: 2 gives "##", -2 gives "bb", and 0 adds nothing.
        for (int i = 0; i < acc; i++) {
            name.append('#');
        }
        for (int i = 0; i > acc; i--) {
            name.append('b');
        }
        if (minor) {
            name.append('m');
        }
        String result = name.toString();
        // Lower-casing happens after the 'm' is added and uses the default locale.
        return lowerCase ? result.toLowerCase() : result;
    }

    /** Place on the circle of fifths: number of sharps (positive) or flats (negative). */
    private static int fifths(int letter, int accidental, boolean minor) {
        // For example, G major (letter 4) gives 1, F# major gives -1 + 7 = 6, Eb major gives 4 - 7
        // = -3, and A minor gives 3 - 3 = 0.
        return LETTER_FIFTHS[Math.floorMod(letter, 7)] + 7 * accidental - (minor ? 3 : 0);
    }

    /** 1 for a key written with sharps, -1 with flats, 0 for C major / A minor. */
    public final int getMode() {
        // A key that is not set counts as neither sharp nor flat.
        if (letter < 0) {
            return 0;
        }
        return Integer.signum(fifths(letter, accidental, minor));
    }

    /**
     * This key moved letterShift letters and semitoneShift semitones (as chords are moved, so the
     * spelling follows the target key), then steps semitones more. After a semitone step, or when
     * the result would need a double sharp or flat, the key is spelled with the fewest sharps or
     * flats; mode (positive sharps, negative flats) settles a tie such as F# / Gb.
     */
    public final KeyInfo transpose(int letterShift, int semitoneShift, int steps, int mode) {
        if (letter < 0) {
            // A key that is not set comes back as a copy, never as this object.
            return new KeyInfo(this);
        }
        int newLetter = Math.floorMod(letter + letterShift, 7);
        int pitch = Chord.letterSemitones[Math.floorMod(letter, 7)] + accidental + semitoneShift;
        int newAccidental = accidental;
        if (letterShift != 0 || semitoneShift != 0) {
            // Only a letter or semitone shift respells the key; with both at 0 the accidental is
            // kept as it was.
            newAccidental = wrap(pitch - Chord.letterSemitones[newLetter]);
        }
        // This early return keeps a single sharp, a single flat or a natural; a double accidental,
        // or any nonzero step, falls through to the search.
        if (steps == 0 && newAccidental > -2 && newAccidental < 2) {
            return new KeyInfo(newLetter, newAccidental, minor);
        }
        int target = Math.floorMod(pitch + steps, 12);
        KeyInfo best = null;
        int bestFifths = 0;
        for (int l = 0; l < 7; l++) {
            int acc = wrap(target - Chord.letterSemitones[l]);
            // Only naturals and single accidentals are tried, so this path never returns a double
            // sharp or flat.
            if (acc < -1 || acc > 1) {
                continue;
            }
            int f = fifths(l, acc, minor);
            if (best == null || Math.abs(f) < Math.abs(bestFifths)
                    || (Math.abs(f) == Math.abs(bestFifths) && (mode < 0 ? f < bestFifths : f > bestFifths))) {
                best = new KeyInfo(l, acc, minor);
                bestFifths = f;
            }
        }
        return best;
    }

    // An accidental in -6..5 for a semitone difference.
    private static int wrap(int difference) {
        int d = Math.floorMod(difference, 12);
        return d > 5 ? d - 12 : d;
    }

    /** Moves the key one semitone down; a key that is not set stays as it is. */
    public final void stepBack() {
        step(-1);
    }

    /** Moves the key one semitone up; a key that is not set stays as it is. */
    public final void stepForward() {
        step(1);
    }

    private void step(int steps) {
        if (letter < 0) {
            return;
        }
        // getMode keeps the key on its current side of the circle, so a flat key stepped onto an
        // F#/Gb tie stays flat; minor is never changed.
        KeyInfo next = transpose(0, 0, steps, getMode());
        letter = next.letter;
        accidental = next.accidental;
    }

    @Override
    public String toString() {
        // naming 0 gives English letters, never H.
        return format(letter, accidental, minor, false, false, 0);
    }
}
