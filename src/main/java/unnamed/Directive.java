package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One "{name: value}" directive of a ChordPro song: its name (lower case, without a "-selector"
 * suffix), its value as a styled line, the value's words (tokens) and its key=value attributes
 * (args), e.g. {start_of_chorus: label="Chorus 2"}.
 */
public final class Directive {
    /** Codes of the directives the layout knows, by name and short name. */
    public static final HashMap<String, Integer> codes = new HashMap<>();
    static final Pattern attributePattern = Pattern.compile("([A-Za-z_][\\w-]*)\\s*=\\s*(\"[^\"]*\"|'[^']*'|\\S+)");

    static {
        codes.put("title", 1);
        codes.put("t", 1);
        codes.put("subtitle", 2);
        codes.put("st", 2);
        codes.put("album", 3);
        codes.put("artist", 4);
        codes.put("key", 5);
        codes.put("capo", 6);
        codes.put("tempo", 7);
        codes.put("time", 8);
        codes.put("duration", 9);
        codes.put("copyright", 17);
        codes.put("footer", 18);
        codes.put("composer", 30);
        codes.put("year", 31);
        codes.put("meta", 34);
        codes.put("sorttitle", 73);
        // An ABC block: its lines are drawn by abc2svg into images (RenderStepTask steps 18, 19).
        codes.put("start_of_abc", 44);
        codes.put("soa", 44);
        codes.put("end_of_abc", 45);
        codes.put("eoa", 45);
    }

    public final String name;
    public final TextLine value;
    public final String selector;
    public final ArrayList tokens = new ArrayList();
    public final HashMap args = new HashMap();

    public Directive(String name, TextLine value) {
        // "textsize-piano": the part after the dash selects an instrument or user; only names
        // that are not known as they are get split.
        int dash = name.lastIndexOf('-');
        if (dash > 0 && codes.get(name) == null && codes.get(name.substring(0, dash)) != null) {
            this.name = name.substring(0, dash);
            this.selector = name.substring(dash + 1);
        } else {
            this.name = name;
            this.selector = null;
        }
        this.value = value;
        String text = value != null ? value.getText() : "";
        for (String token : text.trim().split("\\s+")) {
            if (token.length() > 0) {
                tokens.add(token);
            }
        }
        Matcher matcher = attributePattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start(2);
            int end = matcher.end(2);
            char quote = text.charAt(start);
            if (quote == '"' || quote == '\'') {
                start++;
                end--;
            }
            args.put(matcher.group(1).toLowerCase(), value.subLine(start, end));
        }
    }

    /** The code of a directive name, or null for one the layout doesn't know. */
    public static Integer codeOf(String name) {
        return codes.get(name);
    }

    /** The attribute key's value (e.g. label), or null. */
    public final TextLine label(String key) {
        return (TextLine) args.get(key);
    }
}
