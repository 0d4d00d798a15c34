/*
 * Offers the panel's saved filter names and confirms a delete. On a yes it removes the filter's
 * node from the XML file, drops the name from the panel, clears the current filter if it was this
 * one, and writes the file back. The names are copied when the chooser is built, so a list shown
 * later does not include filters saved afterwards.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Manage filters: lists the saved filters; choosing one asks to delete it, and a yes removes it
 * from user_filters.xml and from the panel's list.
 */
public final class FilterChooser {
    public final Context context;
    public final FilterPanel filterPanel;
    public final String[] filterNames;

    public FilterChooser(Context context, FilterPanel filterPanel) {
        this.context = context;
        this.filterPanel = filterPanel;
        this.filterNames = filterPanel.savedFilterNames.toArray(new String[0]);
    }

    public final void show() {
        // which indexes the copied array, so the prompt and the delete name the same filter even
        // if the panel's list changes in between.
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.manage_filters)
                .setItems(this.filterNames, (d, which) -> AppUtils.showConfirmDialog(this.context,
                        this.context.getString(R.string.delete_filter_prompt, this.filterNames[which]),
                        (d2, w2) -> this.deleteFilter(this.filterNames[which]), null))
                .setNegativeButton(R.string.cancelText, null)
                .show();
    }

    public final void deleteFilter(String name) {
        File file = new File(StoragePaths.storageDir, "user_filters.xml");
        Document doc = this.filterPanel.loadFilterDocument(file);
        // A file that cannot be loaded deletes nothing and leaves the panel's list as it is.
        if (doc == null) {
            return;
        }
        XPath xPath = XPathFactory.newInstance().newXPath();
        // The name is bound as an XPath variable instead of being pasted into the expression, so
        // quotes or brackets in a filter name do not alter the query. The resolver answers name
        // for any variable.
        xPath.setXPathVariableResolver(variableName -> name);
        // Only the first Filter whose Name child equals the name is removed. A name missing from
        // the file changes nothing, including the panel's list.
        Node filterNode = FilterPanel.selectNode(".//Filters/Filter[Name = $filterName]", doc, xPath);
        if (filterNode == null) {
            return;
        }
        filterNode.getParentNode().removeChild(filterNode);
        this.filterPanel.savedFilterNames.remove(name);
        if (name.equals(this.filterPanel.currentFilterName)) {
            // An empty name means no filter is current.
            this.filterPanel.currentFilterName = "";
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The whole edited document replaces the file's contents.
            transformer.transform(new DOMSource(doc), new StreamResult(FileOpener.openOutputStream(this.context, file)));
        } catch (Exception ignored) {
        }
    }
}
