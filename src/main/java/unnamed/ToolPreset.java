/*
 * Stores annotation favorites as XML attributes on favorite elements under a favorites root.
 * parseFavorites reads them back attribute by attribute, and save builds a DOM of the same shape
 * and streams it out through the platform's XmlSerializer. The two must list the same attribute
 * names for every field to round-trip. nextId is static and shared by all favorites, so new ids
 * keep counting up past any loaded one.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * A favorite: a tool with the settings it had when it was saved, applied again with one tap.
 * toolType is 0 text, 1 pen, 2 highlighter, 3 stamp, 6 shape (subType picks the shape; for the
 * highlighter it is the draw mode); types of 100 or more carry no settings. The favorites are
 * kept in annotation_favorites.xml under the base directory.
 */
public final class ToolPreset {
    public static final String FILE_NAME = "annotation_favorites.xml";
    /**
     * Next id to hand out; parseFavorites raises it past the highest loaded id, so a new favorite
     * never reuses one read from the file.
     */
    public static int nextId = 1;

    public int id;
    public int toolType;
    public int subType;
    public int size;
    public int color;
    public int opacity;
    public int fillColor;
    public int borderColor;
    public int borderWidth;
    public boolean border;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean outlined;
    public int fontIndex;
    public int alignment;
    public boolean dashed;
    public int smooth;
    // Arrow head style of an arrow favorite.
    public int variant;
    // Line style 1 or 4 (arrow ends) of a line favorite.
    public boolean arrowEnds;
    public int opening;
    public int stampId;
    public int stampScale;
    public int beatIndex;

    public ToolPreset(int id, int toolType) {
        this.id = id;
        this.toolType = toolType;
    }

    /**
     * Adds the favorites of dom to out in file order and moves nextId past the highest id read.
     */
    public static void parseFavorites(Document dom, XPath xpath, ArrayList out) throws XPathExpressionException {
        // Only favorite elements directly under a favorites root are matched; any other layout
        // gives an empty node set and adds nothing.
        NodeList nodes = (NodeList) xpath.evaluate("/favorites/favorite", dom, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // A favorite lacking some attribute still loads, with that field at 0 or false.
            ToolPreset p = new ToolPreset(intAttr(e, "id"), intAttr(e, "toolType"));
            p.subType = intAttr(e, "subType");
            p.size = intAttr(e, "size");
            p.color = intAttr(e, "color");
            p.opacity = intAttr(e, "opacity");
            p.fillColor = intAttr(e, "fillColor");
            p.borderColor = intAttr(e, "borderColor");
            p.borderWidth = intAttr(e, "borderWidth");
            p.border = boolAttr(e, "border");
            p.bold = boolAttr(e, "bold");
            p.italic = boolAttr(e, "italic");
            p.underline = boolAttr(e, "underline");
            p.outlined = boolAttr(e, "outlined");
            p.fontIndex = intAttr(e, "fontIndex");
            p.alignment = intAttr(e, "alignment");
            p.dashed = boolAttr(e, "dashed");
            p.smooth = intAttr(e, "smooth");
            p.variant = intAttr(e, "variant");
            p.arrowEnds = boolAttr(e, "arrowEnds");
            p.opening = intAttr(e, "opening");
            p.stampId = intAttr(e, "stampId");
            p.stampScale = intAttr(e, "stampScale");
            p.beatIndex = intAttr(e, "beatIndex");
            out.add(p);
            // Example: ids 3, 7 and 5 read in that order leave nextId at 8; a file holding only
            // lower ids never lowers it.
            if (p.id >= nextId) {
                nextId = p.id + 1;
            }
        }
    }

    /** Writes the favorites, in list order, to the favorites file. */
    public static void save(Context context, ArrayList presets) throws ParserConfigurationException {
        // The DOM here is built only to be walked below; the file itself is written by
        // XmlSerializer.
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = dom.createElement("favorites");
        dom.appendChild(root);
        for (Object o : presets) {
            ToolPreset p = (ToolPreset) o;
            Element e = dom.createElement("favorite");
            e.setAttribute("id", String.valueOf(p.id));
            e.setAttribute("toolType", String.valueOf(p.toolType));
            e.setAttribute("subType", String.valueOf(p.subType));
            e.setAttribute("size", String.valueOf(p.size));
            e.setAttribute("color", String.valueOf(p.color));
            e.setAttribute("opacity", String.valueOf(p.opacity));
            e.setAttribute("fillColor", String.valueOf(p.fillColor));
            e.setAttribute("borderColor", String.valueOf(p.borderColor));
            e.setAttribute("borderWidth", String.valueOf(p.borderWidth));
            // Booleans go out as "true" or "false" through String.valueOf, the form boolAttr's
            // Boolean.parseBoolean reads back.
            e.setAttribute("border", String.valueOf(p.border));
            e.setAttribute("bold", String.valueOf(p.bold));
            e.setAttribute("italic", String.valueOf(p.italic));
            e.setAttribute("underline", String.valueOf(p.underline));
            e.setAttribute("outlined", String.valueOf(p.outlined));
            e.setAttribute("fontIndex", String.valueOf(p.fontIndex));
            e.setAttribute("alignment", String.valueOf(p.alignment));
            e.setAttribute("dashed", String.valueOf(p.dashed));
            e.setAttribute("smooth", String.valueOf(p.smooth));
            e.setAttribute("variant", String.valueOf(p.variant));
            e.setAttribute("arrowEnds", String.valueOf(p.arrowEnds));
            e.setAttribute("opening", String.valueOf(p.opening));
            e.setAttribute("stampId", String.valueOf(p.stampId));
            e.setAttribute("stampScale", String.valueOf(p.stampScale));
            e.setAttribute("beatIndex", String.valueOf(p.beatIndex));
            root.appendChild(e);
        }
        // The file is rewritten in full on each save, so the list passed must hold every favorite
        // to keep.
        File file = new File(StoragePaths.storageDir, FILE_NAME);
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // Writes an XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, root.getTagName());
            // Every child of root is a favorite element added above, so the cast below holds.
            NodeList favorites = root.getChildNodes();
            for (int i = 0; i < favorites.getLength(); i++) {
                Element e = (Element) favorites.item(i);
                serializer.startTag(null, e.getTagName());
                NamedNodeMap attributes = e.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    // Attributes go out in the order the NamedNodeMap returns them, which need not
                    // be the order they were set; reading goes by name, so the order does not
                    // matter.
                    serializer.attribute(null, attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
                }
                serializer.endTag(null, e.getTagName());
            }
            serializer.endTag(null, root.getTagName());
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An absent attribute gives 0, since DOM getAttribute returns an empty string for it; any
     * other non-number makes parseInt throw NumberFormatException out of parseFavorites.
     */
    private static int intAttr(Element e, String name) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /**
     * parseBoolean is true only for "true" in any letter case, so a missing or misspelled value
     * reads as false.
     */
    private static boolean boolAttr(Element e, String name) {
        return Boolean.parseBoolean(e.getAttribute(name));
    }
}
