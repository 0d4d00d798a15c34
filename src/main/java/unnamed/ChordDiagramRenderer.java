/*
 * Draws chord diagrams on an Android Canvas and works out the box they need. Instrument 1 gets a
 * two-octave keyboard with the chord's keys shaded; every other instrument gets a fretboard grid
 * with X and O markers, fret dots, barres, finger numbers and, when hovering, note names.
 * computeHeight, computeWidth and drawDiagram all derive a scale from strokeWidth times either the
 * default zoom or the renderer's zoom, so callers can size a view before drawing into it. Drawing
 * changes the GraphRenderer's shared titlePaint and labelPaint and leaves them changed, except for
 * the finger-label color, which is restored.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ChordDiagramRenderer {
    // Row of each semitone on the keyboard; 1 marks a black key
    public static final int[] keyRow = new int[]{0, 1, 2, 1, 3, 0, 1, 2, 1, 2, 1, 3};
    // White key column of each semitone within an octave
    public static final int[] keyColumn = new int[]{0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    /**
     * Scratch rectangle refilled by every getTextBounds call, so its contents only hold until the
     * next text measurement.
     */
    public final Rect bounds = new Rect();
    public final ChordDiagram chord;
    /**
     * When true, the scale uses AppFileTypes.defaultZoom instead of the renderer's current zoom.
     */
    public final boolean small;

    public ChordDiagramRenderer(ChordDiagram chordDiagram, boolean small) {
        this.chord = chordDiagram;
        this.small = small;
    }

    /**
     * Returns a whole-pixel height by adding up the vertical pieces the drawing steps through:
     * margins, the optional chord name, the marker row, the nut and the fret rows. It also leaves
     * labelPaint at the last text size it measured with.
     */
    public static float computeHeight(GraphRenderer renderer, int instrument, boolean small, boolean showName) {
        float scale = renderer.strokeWidth * (small ? AppFileTypes.defaultZoom : renderer.zoom);
        double height;
        if (instrument == 1) {
            if (showName) {
                renderer.labelPaint.setTextSize(renderer.model.chordsStyle.size * scale);
                // getFontMetrics(null) returns the font's line spacing, so the name line plus 8
                // units of gap and 50 units of keyboard make up the height.
                height = Math.ceil(scale * 8.0f + (renderer.labelPaint.getFontMetrics(null) + 50.0f * scale));
            } else {
                // Without a name, scale 1 gives ceil(46) = 46 pixels.
                height = Math.ceil(scale * 46.0f);
            }
        } else {
            float gridSize = 48.0f;
            int stringCount = 6;
            int fretCount = 4;
            // Instrument 2 is 4 strings by 6 frets on a 48-unit grid, 3 is 4 strings by 4 frets on
            // 48, and any other value is 6 strings by 4 frets on 64, matching drawDiagram.
            if (instrument == 2) {
                fretCount = 6;
                stringCount = 4;
            } else if (instrument == 3) {
                stringCount = 4;
            } else {
                gridSize = 64.0f;
            }
            // For the 6-string case at scale 1: (64 - 12) / 5 = 10.4 pixels between strings.
            float stringSpacing = (gridSize - 12.0f) * scale / (stringCount - 1);
            float labelHeight = 0.0f;
            if (showName) {
                renderer.labelPaint.setTextSize(renderer.model.chordsStyle.size * scale * (renderer.visible ? 1.0f : 1.06f));
                labelHeight = 0.0f + (6.0f * scale + renderer.labelPaint.getFontMetrics(null));
                // Hovering adds a row of 11-unit note names under the grid, which drawDiagram
                // draws only when hovering and labels are shown.
                if (renderer.hovering) {
                    renderer.labelPaint.setTextSize(11.0f * scale);
                    labelHeight += renderer.labelPaint.getFontMetrics(null);
                }
            }
            float markerSize = 0.55f * stringSpacing;
            boolean visible = renderer.visible;
            float lineWidth = 2.0f * scale;
            // Top margin, line width, half a spacing for the nut and the marker row plus line
            // width; the margin grows from 4 to 9 units when the renderer is not visible.
            float extra = (!visible ? 9.0f : 4.0f) * scale + lineWidth
                    + (0.5f * stringSpacing * (!visible ? 0.9f : 1.0f) + (markerSize + lineWidth) + labelHeight);
            // Worked case, visible, scale 1, 6 strings, no name: extra = 6 + 5.2 + 5.72 + 2 =
            // 18.92, so ceil(41.6 + 18.92) = 61. When not visible the fret rows are stretched by
            // 1.1 and 1.3 to match the wider, taller grid.
            height = visible ? Math.ceil(stringSpacing * fretCount + extra)
                    : Math.ceil(stringSpacing * fretCount * 1.1f * 1.3f + extra);
        }
        return (float) height;
    }

    public static float computeWidth(GraphRenderer renderer, int instrument, boolean small) {
        float scale = renderer.strokeWidth * (small ? AppFileTypes.defaultZoom : renderer.zoom);
        boolean visible = renderer.visible;
        float padding;
        if (!visible) {
            padding = 12.0f;
        } else {
            padding = 4.0f;
        }
        // Examples at scale 1: keyboard ceil(138) = 138; 6-string visible ceil(68) = 68; 6-string
        // not visible ceil(76 * 1.1) = ceil(83.6) = 84.
        return (float) (instrument == 1 ? Math.ceil(scale * 138.0f)
                : Math.ceil((instrument == 2 || instrument == 3 ? padding + 48.0f : padding + 64.0f) * scale * (visible ? 1.0f : 1.1f)));
    }

    /**
     * Shades the chord's keys on the keyboard in two passes: whiteKeys true handles every semitone
     * whose row is not 1, false handles the row-1 (black) ones. It leaves titlePaint with this
     * fill style and color; drawDiagram resets both after each call.
     */
    public final void drawKeyMarkers(Canvas canvas, GraphRenderer renderer, float keyWidth, float keyHeight, float scale, float blackKeyHalfWidth, boolean whiteKeys) {
        ChordDiagram chordDiagram = this.chord;
        if (chordDiagram.keys == null) {
            return;
        }
        renderer.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        renderer.titlePaint.setColor(-7829368);
        for (int i = 0; i < chordDiagram.keys.size; i++) {
            int note = chordDiagram.keys.get(i);
            // Only the first key decides the shift: if it is 12 or higher, every key drops an
            // octave, keeping the chord's shape.
            if (chordDiagram.keys.get(0) >= 12) {
                note -= 12;
            }
            // Fold the note into the two octaves shown
            while (note < 0) {
                note += 12;
            }
            while (note >= 24) {
                note -= 12;
            }
            // After folding, note lies in 0..23, so octave is 0 or 1 and picks one of the two
            // drawn octaves of 7 white keys.
            int octave = note / 12;
            int semitone = note % 12;
            int row = keyRow[semitone];
            // Example: note 4 has row 3 and column 2, so x = 2 * keyWidth and the whole third
            // white key is shaded, inset by 1.75 units on every side.
            float x = (octave * 7 + keyColumn[semitone]) * keyWidth;
            if (row != 1 && whiteKeys) {
                float inset = scale * 1.75f;
                canvas.drawRect(x + inset, inset, x + keyWidth - inset, keyHeight - inset, renderer.titlePaint);
            } else if (row == 1 && !whiteKeys) {
                float inset = scale * 2.0f;
                // Black keys are drawn centered on a white-key boundary, spanning keyWidth/3
                // either side. For note 1, x = 0, so the marker spans 2 to 4 thirds of a key
                // width, minus the inset: inside the black key at boundary 1, top half only.
                canvas.drawRect(2.0f * blackKeyHalfWidth + (x + inset), inset, 4.0f * blackKeyHalfWidth + x - inset, 0.5f * keyHeight - inset, renderer.titlePaint);
            }
        }
    }

    /**
     * Reports whether the chord should show a barre, reading finger numbers when present,
     * otherwise frets. A value counts when it repeats on three or more strings or on strings three
     * or more apart, with no lower played value between, and either the diagram starts above fret
     * 1 or the value exceeds 2.
     */
    public final boolean hasBarre() {
        ChordDiagram chordDiagram = this.chord;
        BeatCounter values = chordDiagram.fingers;
        if (values == null) {
            values = chordDiagram.frets;
        }
        if (values != null) {
            boolean[] visited = new boolean[values.size];
            int i = 0;
            while (true) {
                int size = values.size;
                if (i >= size) {
                    return false;
                }
                // With fewer than three entries left from i, no three-string run can start here,
                // so the search ends with false.
                if (size - i < 3) {
                    return false;
                }
                int value = values.get(i);
                if (value > 0 && !visited[i]) {
                    int start = i + 1;
                    int count = 1;
                    boolean unbroken = true;
                    for (int j = start; j < values.size; j++) {
                        if (value == values.get(j)) {
                            count++;
                            visited[j] = true;
                            int span = j - i;
                            // Duplicates are marked visited so a later i does not restart the scan
                            // from a string already in this run.
                            if (span >= 3 || count >= 3) {
                                for (int k = start; k < j; k++) {
                                    int between = values.get(k);
                                    // A played value lower than the run's value between its ends
                                    // breaks it; -1 entries (muted strings) never do.
                                    if (between >= 0 && between < value) {
                                        unbroken = false;
                                        break;
                                    }
                                }
                                // A run at least three strings wide must also reach the last
                                // string. Example: frets [3,5,5,4,3,3], baseFret 1: i = 0 matches
                                // j = 4, the values between are 5,5,4, the last entry is 3 and 3 >
                                // 2, so it returns true.
                                if (unbroken && (span < 3 || values.get(values.size - 1) == value) && (chordDiagram.baseFret > 1 || value > 2)) {
                                    return true;
                                }
                            }
                        }
                        if (!unbroken) {
                            break;
                        }
                    }
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Draws the whole diagram from the canvas's current origin; showLabels controls the chord name
     * and, with hovering, the note names.
     */
    public final void drawDiagram(Canvas canvas, GraphRenderer renderer, boolean showLabels) {
        ChordDiagram chordDiagram = this.chord;
        // The save is paired with restore in finally, so all translations are undone even on the
        // early returns.
        canvas.save();
        try {
            canvas.translate(0.0f, 0.0f);
            int instrument = chordDiagram.instrument;
            int stringCount = 4;
            int fretCount;
            float gridSize;
            if (instrument == 1) {
                gridSize = 134.0f;
                fretCount = 4;
                stringCount = 6;
            } else if (instrument == 2) {
                gridSize = 48.0f;
                fretCount = 6;
            } else if (instrument == 3) {
                fretCount = 4;
                gridSize = 48.0f;
            } else {
                gridSize = 64.0f;
                fretCount = 4;
                stringCount = 6;
            }
            float scale = renderer.strokeWidth * (this.small ? AppFileTypes.defaultZoom : renderer.zoom);
            float gridWidth = (gridSize - 12.0f) * scale;
            float lineWidth = scale * 2.0f;
            renderer.titlePaint.setStrokeWidth(lineWidth);
            String displayName = chordDiagram.displayName;
            // Show sharps and flats as music symbols
            String name = (displayName == null ? chordDiagram.name : displayName).replace('#', '\u266f').replace('b', '\u266d');
            // Stands for this.bounds from here on.
            Rect bounds = this.bounds;

            if (chordDiagram.instrument == 1) {
                // Keyboard diagram
                canvas.translate(lineWidth, lineWidth);
                if (showLabels) {
                    renderer.labelPaint.setTextSize(renderer.model.chordsStyle.size * scale);
                    renderer.labelPaint.getTextBounds(name, 0, name.length(), bounds);
                    canvas.translate(0.0f, renderer.labelPaint.getFontMetrics(null));
                    // The name is centered across gridWidth on the baseline reached by the
                    // translate above.
                    canvas.drawText(name, (gridWidth - bounds.width()) / 2.0f, 0.0f, renderer.labelPaint);
                    canvas.translate(0.0f, 8.0f * scale);
                }
                renderer.titlePaint.setStyle(Paint.Style.STROKE);
                float keyWidth = scale * 10.0f;
                float keyHeight = scale * 42.0f;
                renderer.titlePaint.setStyle(Paint.Style.FILL);
                renderer.titlePaint.setColor(-1);
                float keyboardWidth = keyWidth * 14.0f;
                canvas.drawRect(0.0f, 0.0f, keyboardWidth, keyHeight, renderer.titlePaint);
                renderer.titlePaint.setStyle(Paint.Style.STROKE);
                renderer.titlePaint.setColor(-16777216);
                canvas.drawRect(0.0f, 0.0f, keyboardWidth, keyHeight, renderer.titlePaint);
                for (int i = 0; i < 14; i++) {
                    float x = i * keyWidth;
                    canvas.drawLine(x, 0.0f, x, keyHeight, renderer.titlePaint);
                }
                // Order matters: white-key markers go first so the black keys drawn next cover
                // their top half, then black-key markers go on top of the black keys.
                this.drawKeyMarkers(canvas, renderer, keyWidth, keyHeight, scale, 0.0f, true);
                renderer.titlePaint.setStyle(Paint.Style.FILL);
                renderer.titlePaint.setColor(-16777216);
                // White-key boundaries, in key widths, where black keys sit across the two octaves
                // (boundaries 3, 7 and 10 have none).
                int[] blackKeyPositions = {1, 2, 4, 5, 6, 8, 9, 11, 12, 13};
                float blackKeyHalfWidth = keyWidth / 3.0f;
                for (int i = 0; i < 10; i++) {
                    float x = blackKeyPositions[i] * keyWidth;
                    canvas.drawRect(x - blackKeyHalfWidth, 0.0f, x + blackKeyHalfWidth, keyHeight * 0.5f, renderer.titlePaint);
                }
                this.drawKeyMarkers(canvas, renderer, keyWidth, keyHeight, scale, blackKeyHalfWidth, false);
                return;
            }

            // Fretboard diagram
            float padding = scale * 12.0f;
            // 12 units of left margin leave room for the base-fret number drawn left of the grid.
            canvas.translate(padding, 4.0f * scale);
            boolean visible = renderer.visible;
            if (!visible) {
                // When not visible the grid is 10% wider, and the fret spacing below is 1.3 times
                // the string spacing.
                gridWidth *= 1.1f;
            }
            renderer.labelPaint.setTextSize(renderer.model.chordsStyle.size * scale * (visible ? 1.0f : 1.06f));
            if (showLabels) {
                renderer.labelPaint.getTextBounds(name, 0, name.length(), bounds);
                canvas.translate(0.0f, renderer.labelPaint.getFontMetrics(null));
                canvas.drawText(name, (gridWidth - bounds.width()) / 2.0f, 0.0f, renderer.labelPaint);
                canvas.translate(0.0f, (visible ? 6 : 8) * scale);
            }
            renderer.titlePaint.setStyle(Paint.Style.STROKE);
            renderer.titlePaint.setColor(-16777216);
            int gaps = stringCount - 1;
            // At scale 1 with 6 strings: visible gives 52 / 5 = 10.4 for both spacings; not
            // visible gives 57.2 / 5 = 11.44 between strings and 14.872 between frets.
            float stringSpacing = gridWidth / gaps;
            float fretSpacing;
            if (visible) {
                fretSpacing = stringSpacing;
            } else {
                fretSpacing = 1.3f * stringSpacing;
            }
            // Without frets only the name is drawn; the grid needs fret data.
            if (chordDiagram.frets == null) {
                return;
            }
            renderer.titlePaint.setStrokeWidth(lineWidth);
            float markerSize = stringSpacing * 0.55f;
            // Muted strings get an X, open strings a circle
            for (int i = 0; i < chordDiagram.frets.size; i++) {
                int fret = chordDiagram.frets.get(i);
                float x = i * stringSpacing;
                float factor = 0.52f;
                // Fret -1 draws an X whose half-width is 0.48 or 0.52 of the marker size; fret 0
                // draws a circle; higher frets get a dot later.
                if (fret == -1) {
                    if (visible) {
                        factor = 0.48f;
                    }
                    float half = factor * markerSize;
                    float left = x - half;
                    float right = x + half;
                    float bottom = half * 2.0f;
                    canvas.drawLine(left, 0.0f, right, bottom, renderer.titlePaint);
                    canvas.drawLine(right, 0.0f, left, bottom, renderer.titlePaint);
                } else if (fret == 0) {
                    canvas.drawCircle(x, markerSize * 0.5f, markerSize * 0.52f, renderer.titlePaint);
                }
            }
            // Moves below the marker row, which is one marker size plus a line width tall.
            canvas.translate(0.0f, markerSize + lineWidth);
            renderer.titlePaint.setStrokeWidth(lineWidth);
            float nutHeight = 0.5f * fretSpacing;
            float fretsHeight = fretCount * fretSpacing;
            // The outline spans the nut, half a fret spacing, plus fretCount rows; for the visible
            // 6-string case that is 41.6 + 5.2 = 46.8 pixels.
            float gridHeight = fretsHeight + nutHeight;
            canvas.drawLine(0.0f, 0.0f, 0.0f, gridHeight, renderer.titlePaint);
            canvas.drawLine(gridWidth, 0.0f, gridWidth, gridHeight, renderer.titlePaint);
            canvas.drawLine(0.0f, gridHeight, gridWidth, gridHeight, renderer.titlePaint);
            // A solid bar at the top appears only when the diagram starts at the first fret;
            // otherwise the base-fret number is shown instead.
            if (chordDiagram.baseFret <= 1) {
                renderer.titlePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0.0f, 0.0f, gridWidth, nutHeight * 0.9f, renderer.titlePaint);
                renderer.titlePaint.setStyle(Paint.Style.STROKE);
            }
            for (int i = 1; i < gaps; i++) {
                float x = i * stringSpacing;
                canvas.drawLine(x, 0.0f, x, gridHeight, renderer.titlePaint);
            }
            // Fret lines are laid out from just below the nut; the loop stops one short because
            // the outline already drew the bottom edge.
            canvas.translate(0.0f, nutHeight * (!visible ? 0.9f : 1.0f));
            for (int i = 0; i < fretCount; i++) {
                float y = i * fretSpacing;
                canvas.drawLine(0.0f, y, gridWidth, y, renderer.titlePaint);
            }
            int baseFret = chordDiagram.baseFret;
            if (baseFret > 1) {
                String fretLabel = String.valueOf(baseFret);
                renderer.labelPaint.setTextSize(scale * 14.0f);
                renderer.labelPaint.getTextBounds(fretLabel, 0, fretLabel.length(), bounds);
                // The number sits left of the grid, 6 units clear of it, vertically centered in
                // the first fret row.
                canvas.drawText(fretLabel, -bounds.width() - 6.0f * scale, (fretSpacing - lineWidth + bounds.height()) / 2.0f, renderer.labelPaint);
            }
            float dotRadius = (visible ? 0.4f : 0.36f) * fretSpacing;
            renderer.titlePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < chordDiagram.frets.size; i++) {
                int fret = chordDiagram.frets.get(i);
                if (fret > 0) {
                    fret--;
                    // Fret values are relative to the grid, so a dot lands at (fret - 0.5) rows
                    // below the first fret line; fret 1 gives half a spacing, the middle of the
                    // first row.
                    canvas.drawCircle(i * stringSpacing, fret * fretSpacing + nutHeight, dotRadius, renderer.titlePaint);
                }
            }
            boolean barre = this.hasBarre();
            // Bars and numbers are drawn when finger numbers exist or the frets alone form a
            // barre.
            if (chordDiagram.fingers != null || barre) {
                int stringTotal = chordDiagram.frets.size;
                boolean[] visited = new boolean[stringTotal];
                Paint labelPaint = renderer.labelPaint;
                if (visible) {
                    labelPaint.setTextSize(0.92f * padding);
                } else {
                    labelPaint.setTextSize(padding);
                }
                BeatCounter fingers = chordDiagram.fingers;
                if (fingers == null || fingers.size != chordDiagram.frets.size) {
                    // No usable finger numbers: draw barres from the frets alone
                    for (int i = 0; i < stringTotal; i++) {
                        int fret = chordDiagram.frets.get(i);
                        // Only strings pressed within the drawn rows and not already covered by an
                        // earlier bar can start one.
                        if (fret > 0 && fret <= fretCount && !visited[i]) {
                            int next = i + 1;
                            int last = i;
                            boolean isBarre = false;
                            int count = 1;
                            for (int j = next; j < stringTotal; j++) {
                                if (chordDiagram.frets.get(j) == fret) {
                                    count++;
                                    // isBarre latches true once a match is three or more strings
                                    // away or the third equal fret is found; last ends at the
                                    // farthest matching string.
                                    if (!isBarre && j - i < 3 && count < 3) {
                                        isBarre = false;
                                    } else {
                                        isBarre = true;
                                    }
                                    last = j;
                                }
                            }
                            // Matches are marked visited before the gap check, so they start no
                            // bar of their own even if this bar is not drawn.
                            if (i != last && isBarre) {
                                for (int j = next; j < stringTotal; j++) {
                                    if (chordDiagram.frets.get(j) == fret) {
                                        visited[j] = true;
                                    }
                                }
                                int k = next;
                                while (true) {
                                    if (k >= last) {
                                        renderer.titlePaint.setColor(-16777216);
                                        renderer.titlePaint.setStyle(Paint.Style.FILL);
                                        // inset makes each bar as tall as a dot: visible,
                                        // dotRadius is 0.4 spacing, inset 0.1, and the bar spans
                                        // 0.1 to 0.9 of the fret row.
                                        float inset = fretSpacing / 2.0f - dotRadius;
                                        canvas.drawRect(i * stringSpacing, (fret - 1) * fretSpacing + inset, last * stringSpacing,
                                                fret * fretSpacing - inset, renderer.titlePaint);
                                        break;
                                    }
                                    int between = chordDiagram.frets.get(k);
                                    if (between >= 0 && between < fret) {
                                        break;
                                    }
                                    k++;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < stringTotal; i++) {
                        int finger = chordDiagram.fingers.get(i);
                        int fret = chordDiagram.frets.get(i);
                        // A finger number from 1 to 5 starts a group; every later string with the
                        // same number joins it, and last is the farthest one.
                        if (finger > 0 && finger <= 5 && fret <= fretCount && !visited[i]) {
                            int last = i;
                            for (int j = i + 1; j < stringTotal; j++) {
                                if (chordDiagram.fingers.get(j) == finger) {
                                    visited[j] = true;
                                    last = j;
                                }
                            }
                            String fingerLabel = String.valueOf(finger);
                            renderer.labelPaint.getTextBounds(fingerLabel, 0, fingerLabel.length(), bounds);
                            // The label color is changed for the numbers and restored in finally
                            // so later text keeps the caller's color.
                            int previousColor = renderer.labelPaint.getColor();
                            try {
                                renderer.labelPaint.setColor(-1);
                                float inset = fretSpacing / 2.0f - dotRadius;
                                if (i != last) {
                                    renderer.titlePaint.setColor(-16777216);
                                    renderer.titlePaint.setStyle(Paint.Style.FILL);
                                    float right = last * stringSpacing;
                                    float bottom = fret * fretSpacing - inset;
                                    float top = (fret - 1) * fretSpacing + inset;
                                    float left = i * stringSpacing;
                                    canvas.drawRect(left, top, right, bottom, renderer.titlePaint);
                                    // A bar uses the fret of its first string and carries a second
                                    // copy of the number centered on its last string, nudged left
                                    // by one unit.
                                    canvas.drawText(fingerLabel, right - bounds.width() / 2.0f - scale,
                                            bounds.height() / 2.0f + (top + dotRadius), renderer.labelPaint);
                                }
                                // Baseline at the dot's center plus half the text height keeps the
                                // digit centered on the dot.
                                canvas.drawText(fingerLabel, i * stringSpacing - bounds.width() / 2.0f,
                                        bounds.height() / 2.0f + ((fret - 1) * fretSpacing + inset + dotRadius), renderer.labelPaint);
                            } finally {
                                renderer.labelPaint.setColor(previousColor);
                            }
                        }
                    }
                }
            }
            // Note names under each played string
            if (renderer.hovering && showLabels) {
                renderer.labelPaint.setTextSize(scale * 11.0f);
                // The names row sits one line below the fret rows, measured from just under the
                // nut.
                canvas.translate(0.0f, fretsHeight + renderer.labelPaint.getFontMetrics(null));
                // Adding baseFret - 1 turns a grid-relative fret into the absolute fret passed to
                // transpose.
                int fretOffset = chordDiagram.baseFret - 1;
                int row = renderer.letterShift;
                int column = renderer.semitoneShift;
                int notation = renderer.notation;
                for (int i = 0; i < chordDiagram.frets.size; i++) {
                    int fret = chordDiagram.frets.get(i);
                    if (fret >= 0) {
                        int position = fret + fretOffset;
                        int type = chordDiagram.instrument;
                        KeyInfo note;
                        // Each tuning array is indexed by string number, so it needs an entry for
                        // every fret entry; instrument codes other than 0, 2 and 3 give no note
                        // and draw nothing.
                        if (type != 0) {
                            if (type != 2) {
                                if (type != 3) {
                                    note = null;
                                } else {
                                    note = ChordDiagram.thirdTuning[i].transpose(row, column, position, notation);
                                }
                            } else {
                                note = ChordDiagram.secondTuning[i].transpose(row, column, position, notation);
                            }
                        } else {
                            note = ChordDiagram.defaultTuning[i].transpose(row, column, position, notation);
                        }
                        if (note != null) {
                            String noteName = note.toString().replace('#', '\u266f').replace('b', '\u266d');
                            renderer.labelPaint.getTextBounds(noteName, 0, noteName.length(), bounds);
                            canvas.drawText(noteName, i * stringSpacing - bounds.width() / 2.0f, 0.0f, renderer.labelPaint);
                        }
                    }
                }
            }
        } finally {
            canvas.restore();
        }
    }
}
