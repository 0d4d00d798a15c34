/*
 * Serializes a settings map to XML in the layout of Android's shared-preferences files. Each
 * value's type picks the element: a string becomes text content, a set becomes nested string
 * elements, and any other non-null value becomes a value attribute. Null values are skipped. The
 * caller owns the stream; it is written and flushed but not closed here.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/**
 * Writes a preference map as a shared-preferences XML file: a map element holding one element per
 * value, named for its type (string, boolean, int, long, float, set), with the key in name.
 */
public final class PrefsXmlWriter {
    public static void writeMapXml(Map map, OutputStream out) throws XmlPullParserException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "utf-8");
        // Writes an XML declaration with utf-8 encoding and standalone set to yes.
        serializer.startDocument(null, Boolean.TRUE);
        serializer.startTag(null, "map");
        for (Object entry : map.entrySet()) {
            // Keys are cast to String, so a non-String key fails with a ClassCastException part
            // way through the output.
            String name = (String) ((Map.Entry) entry).getKey();
            Object value = ((Map.Entry) entry).getValue();
            if (value instanceof String) {
                serializer.startTag(null, "string");
                serializer.attribute(null, "name", name);
                serializer.text((String) value);
                serializer.endTag(null, "string");
            } else if (value instanceof Set) {
                serializer.startTag(null, "set");
                serializer.attribute(null, "name", name);
                for (Object item : (Set) value) {
                    serializer.startTag(null, "string");
                    // Set members get no name attribute and are written through String.valueOf, so
                    // a member that is not a string is stored as its text form.
                    serializer.text(String.valueOf(item));
                    serializer.endTag(null, "string");
                }
                serializer.endTag(null, "set");
            } else if (value != null) {
                // Boolean, Integer and Long keep their own tags; any other type, such as Double,
                // is written as float. Example: Integer 5 under "count" gives an int element with
                // name count and value 5.
                String tag = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int"
                        : value instanceof Long ? "long" : "float";
                serializer.startTag(null, tag);
                serializer.attribute(null, "name", name);
                serializer.attribute(null, "value", String.valueOf(value));
                serializer.endTag(null, tag);
            }
        }
        serializer.endTag(null, "map");
        // Closes any open tags and flushes the output to the stream.
        serializer.endDocument();
    }
}
