/*
 * Handles the overwrite question's button. It drops the existing filter element from the saved
 * filter document, writes the panel's state under the same name and saves the document. which and
 * kind are not read, so any button routed here overwrites.
 */
package unnamed;

import android.content.DialogInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * "Yes" to overwriting a saved filter of the same name (FilterPanel.saveFilter): the old entry is
 * replaced by the panel's current state and the file written again.
 */
public final class OverwritePrompt implements DialogInterface.OnClickListener {
    public final int kind;
    public final FilterPanel panel;
    public final Node root;
    public final Node filterNode;
    public final String filterName;
    public final Document doc;

    public OverwritePrompt(int kind, FilterPanel panel, Node root, Node filterNode, String filterName, Document doc) {
        this.kind = kind;
        this.panel = panel;
        this.root = root;
        this.filterNode = filterNode;
        this.filterName = filterName;
        this.doc = doc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The old element is removed before the new state is written, so the root does not keep
        // both under this name.
        this.root.removeChild(this.filterNode);
        // saveFilterDocument adds the name back.
        this.panel.savedFilterNames.remove(this.filterName);
        this.panel.writeFilterXml(this.root, this.doc, this.filterName);
        this.panel.saveFilterDocument(this.filterName, this.doc);
    }
}
