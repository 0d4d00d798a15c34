package unnamed;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XmlPrefsReader {
    /** A new factory for each caller, as DocumentBuilderFactory instances are not thread safe. */
    public static DocumentBuilderFactory documentBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }
}
