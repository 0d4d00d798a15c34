/*
 * Dialog click handler that deletes one saved filter. It takes the name at position in the
 * chooser's filterNames and removes the matching Filter node from user_filters.xml in
 * StoragePaths.dataDir. It then drops that name from the panel's savedFilterNames and writes the
 * document back to the file. onDone runs after every click where the chooser has a filter panel,
 * whether or not anything was removed, including when the file could not be loaded.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class FilterDeleteListener implements DialogInterface.OnClickListener {
    public final int position;
    public final CompletionAction onDone;
    public final FilterChooser owner;

    public FilterDeleteListener(FilterChooser owner, int position, CompletionAction onDone) {
        this.owner = owner;
        this.position = position;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FilterChooser chooser = this.owner;
        FilterPanel filterPanel = chooser.filterPanel;
        if (filterPanel != null) {
            String name = chooser.filterNames[this.position];
            ArrayList savedNames = filterPanel.savedFilterNames;
            File file = new File(StoragePaths.dataDir, "user_filters.xml");
            Document document = filterPanel.loadDocument(file);
            if (document != null) {
                XPath xPath = XPathFactory.newInstance().newXPath();
                Node filterNode = FilterPanel.findNode(".//Filters/Filter[Name = \"" + name + "\"]", document, xPath);
                Node filtersNode = FilterPanel.findNode(".//Filters", document, xPath);
                // The name is removed from the in-memory list only when both nodes exist; if the
                // file holds no such filter, savedFilterNames is left unchanged.
                if (filterNode != null && filtersNode != null) {
                    filtersNode.removeChild(filterNode);
                    savedNames.remove(name);
                    try {
                        // Any failure here is swallowed. The name stays removed from
                        // savedFilterNames whether or not the write completes, and if no
                        // transformer could be created nothing is written.
                        TransformerFactory factory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", null);
                        Transformer transformer = null;
                        try {
                            transformer = factory.newTransformer();
                        } catch (TransformerConfigurationException ignored) {
                        }
                        DOMSource source = new DOMSource(document);
                        StreamResult result = new StreamResult(FileOpener.openOutputStream(filterPanel.getHostContext(), new File(StoragePaths.dataDir, "user_filters.xml")));
                        if (transformer != null) {
                            transformer.transform(source, result);
                        }
                    } catch (Exception | Error ignored) {
                    }
                }
                // Once no saved filters remain, the current filter name is reset to the empty
                // string. This check runs even when nothing was removed.
                if (savedNames.size() == 0) {
                    filterPanel.currentFilterName = "";
                }
            }
            this.onDone.run();
        }
    }
}
