/*
 * Renders a conditional template group by choosing one of two token lists and letting each token
 * append itself to the builder in order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A "%NAME:...%" group in a template: its main parts are written when the song has a value for
 * the group's token, otherwise its alternative parts (the text after '|'), if any.
 */
public class TemplateGroup extends TemplateToken {
    /**
     * Raw list whose elements must be TemplateTokens, since appendTo casts each one; may be null.
     */
    public ArrayList parts;
    public ArrayList alternativeParts;

    public TemplateGroup(int type, String text) {
        super(type, text);
    }

    @Override
    public void appendTo(StringBuilder sb, Song song, TemplateFormatter helper) {
        // The formatter decides whether the song has content; a group without a '|' part has a
        // null alternative list, so it writes nothing in that case.
        ArrayList chosen = helper.hasContent(song, this) ? parts : alternativeParts;
        if (chosen == null) {
            return;
        }
        for (int i = 0; i < chosen.size(); i++) {
            ((TemplateToken) chosen.get(i)).appendTo(sb, song, helper);
        }
    }
}
