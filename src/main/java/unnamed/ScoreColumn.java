/*
 * Groups one grid line's parts; clone is how such a line is duplicated without sharing any of
 * them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One source line of a chord grid: the text before the cells (leadLine), its cells (ScoreCell)
 * and the text after them (trailLine).
 */
public final class ScoreColumn {
    public final TextLine leadLine;
    public final ArrayList cells;
    public final TextLine trailLine;

    public ScoreColumn(TextLine leadLine, ArrayList cells, TextLine trailLine) {
        this.leadLine = leadLine;
        this.cells = cells;
        this.trailLine = trailLine;
    }

    /**
     * A deep copy: every cell goes through ScoreCell's copy constructor and both text lines are
     * copied, so editing the clone leaves this column unchanged. Missing lines stay null.
     */
    @Override
    public ScoreColumn clone() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < cells.size(); i++) {
            copies.add(new ScoreCell((ScoreCell) cells.get(i)));
        }
        return new ScoreColumn(leadLine != null ? new TextLine(leadLine) : null, copies, trailLine != null ? new TextLine(trailLine) : null);
    }
}
