/*
 * Holds one cell's data; the copy constructor gives a copy whose chords can change without
 * touching the original's.
 */
package unnamed;

/**
 * One beat cell of a chord grid row: its kind (type: 0 a plain cell, 7 and 8 cells that show
 * text, others bar lines and repeat marks), a decoration drawn on it (extraType), and the one or
 * two chords it holds.
 */
public final class ScoreCell {
    public int type;
    public int extraType;
    public String text = "";
    public final Chord chord;
    public final Chord chord2;

    public ScoreCell(int type, Chord chord, Chord chord2) {
        this.type = type;
        this.chord = chord;
        this.chord2 = chord2;
    }

    /**
     * Chords are copied through Chord's own copy constructor, while text is shared because strings
     * cannot change; a null chord stays null.
     */
    public ScoreCell(ScoreCell other) {
        this.type = other.type;
        this.extraType = other.extraType;
        this.text = other.text;
        this.chord = other.chord != null ? new Chord(other.chord) : null;
        this.chord2 = other.chord2 != null ? new Chord(other.chord2) : null;
    }
}
