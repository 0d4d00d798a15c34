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
        codes.put("comment", 11);
        codes.put("c", 11);
        codes.put("highlight", 11);
        codes.put("start_of_chorus", 12);
        codes.put("soc", 12);
        codes.put("end_of_chorus", 13);
        codes.put("eoc", 13);
        codes.put("start_of_tab", 14);
        codes.put("sot", 14);
        codes.put("end_of_tab", 15);
        codes.put("eot", 15);
        codes.put("textsize", 20);
        codes.put("ts", 20);
        codes.put("textfont", 21);
        codes.put("tf", 21);
        codes.put("chordsize", 22);
        codes.put("cs", 22);
        codes.put("chordfont", 23);
        codes.put("cf", 23);
        codes.put("comment_italic", 24);
        codes.put("ci", 24);
        codes.put("chorus", 25);
        codes.put("new_page", 26);
        codes.put("np", 26);
        codes.put("new_physical_page", 26);
        codes.put("npp", 26);
        codes.put("tabsize", 27);
        codes.put("chorussize", 28);
        codes.put("comment_box", 29);
        codes.put("cb", 29);
        codes.put("transpose", 35);
        codes.put("column_break", 36);
        codes.put("colb", 36);
        codes.put("start_of_verse", 38);
        codes.put("sov", 38);
        codes.put("end_of_verse", 39);
        codes.put("eov", 39);
        codes.put("start_of_bridge", 40);
        codes.put("sob", 40);
        codes.put("end_of_bridge", 41);
        codes.put("eob", 41);
        // An ABC block: its lines are drawn by abc2svg into images (RenderStepTask steps 18, 19).
        codes.put("start_of_abc", 44);
        codes.put("soa", 44);
        codes.put("end_of_abc", 45);
        codes.put("eoa", 45);
        codes.put("chordcolour", 46);
        codes.put("chorusfont", 47);
        codes.put("choruscolour", 48);
        codes.put("tabfont", 52);
        codes.put("tabcolour", 53);
        codes.put("labelfont", 54);
        codes.put("labelsize", 55);
        codes.put("labelcolour", 56);
        codes.put("textcolour", 57);
        codes.put("titlefont", 58);
        codes.put("titlesize", 59);
        codes.put("titlecolour", 60);
        codes.put("define", 61);
        codes.put("chord", 62);
        codes.put("start_of_svg", 63);
        codes.put("end_of_svg", 64);
        codes.put("image", 65);
        codes.put("start_of_textblock", 66);
        codes.put("end_of_textblock", 67);
        // A chord grid: handled by RenderStepTask steps 16 (opens, reads shape=) and 17 (lays out
        // the ScoreRow); 42 is a section opener in ChordProLayoutEngine.directiveKeys.
        codes.put("start_of_grid", 42);
        codes.put("sog", 42);
        codes.put("end_of_grid", 43);
        codes.put("eog", 43);
        codes.put("gridfont", 70);
        codes.put("gridsize", 71);
        codes.put("gridcolour", 72);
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

    /** The attribute key's value (e.g. label), or an empty line when the directive has none. */
    public final TextLine label(String key) {
        TextLine line = (TextLine) args.get(key);
        return line != null ? line : new TextLine(value != null ? value.scale : 1.0F);
    }
}
