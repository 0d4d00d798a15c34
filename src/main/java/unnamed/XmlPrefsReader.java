/*
 * Parses a preferences XML stream with a pull parser into a name-to-value map. Each typed element
 * becomes one boxed value, and string elements between a set's start and end tags are gathered
 * into a HashSet stored under the set's name.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers for reading XML.
 */
public final class XmlPrefsReader {
    /** A new factory for each caller, as DocumentBuilderFactory instances are not thread safe. */
    public static DocumentBuilderFactory documentBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }

    /**
     * Reads a preferences XML file as PrefsXmlWriter writes it (a map of string, boolean, int,
     * long, float and set elements, keyed by name) into a map of the typed values.
     */
    public static HashMap<String, Object> readPreferences(InputStream in) throws XmlPullParserException, IOException {
        HashMap<String, Object> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        // The stream is always decoded as UTF-8.
        parser.setInput(in, "utf-8");
        HashSet<String> set = null;
        String setName = null;
        // Walks every parse event; tags other than those handled, such as the root element, are
        // skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if (tag.equals("set")) {
                    // Starts a new set; a set opened before an earlier one closed replaces it, and
                    // the earlier set is lost.
                    set = new HashSet<>();
                    setName = name;
                } else if (tag.equals("string")) {
                    // nextText leaves the parser on the string's end tag, so the loop continues
                    // past it.
                    String text = parser.nextText();
                    // Only an unnamed string inside a set joins the set; a named one goes to the
                    // map even inside a set.
                    if (set != null && name == null) {
                        set.add(text);
                    } else {
                        map.put(name, text);
                    }
                } else if (tag.equals("boolean")) {
                    // Boolean.valueOf gives false for a missing or unrecognised value.
                    map.put(name, Boolean.valueOf(value));
                } else if (tag.equals("int")) {
                    // A missing or non-numeric value throws NumberFormatException, as it does for
                    // long and float; for example value="3" on an int named a stores a as 3.
                    map.put(name, Integer.valueOf(value));
                } else if (tag.equals("long")) {
                    map.put(name, Long.valueOf(value));
                } else if (tag.equals("float")) {
                    map.put(name, Float.valueOf(value));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("set") && set != null) {
                // The finished set is stored when its end tag is reached, under the name its start
                // tag carried.
                map.put(setName, set);
                set = null;
            }
        }
        return map;
    }
}
