/*
 * Turns a family name into usable typefaces in two steps. findFonts scans the system font folder
 * and returns candidate file paths, best match first. load opens one of those paths with a weight
 * and style and stores the result in a caller-owned map, so repeated requests reuse one Typeface.
 * The caller keeps that map and passes it to every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Finds installed font files by family name and loads them with a weight and style, keeping the
 * loaded typefaces in a cache keyed by file, weight and style.
 */
public final class FontLoader {

    /**
     * The font files of the system font folder whose name starts with the family name (spaces
     * and case ignored). Files whose name carries the wanted style (Italic) and weight (Bold) come
     * first.
     */
    public static ArrayList findFonts(Context context, String family, HashMap cache, Integer weight, FontStyle style) {
        // Matches on the wanted style and weight go here; all other matches go to the second list,
        // which is appended at the end.
        ArrayList preferred = new ArrayList();
        ArrayList others = new ArrayList();
        // Example: "Noto Sans" becomes the prefix "notosans", which matches "NotoSans-Bold.ttf"
        // once that name is lower-cased.
        String prefix = family.replace(" ", "").toLowerCase(Locale.ROOT);
        File[] files = new File("/system/fonts").listFiles();
        // Without the empty-prefix check every file name would match, because startsWith("") is
        // always true. A missing or unreadable folder gives null here.
        if (files == null || prefix.length() == 0) {
            return preferred;
        }
        boolean italic = style == FontStyle.Italic || style == FontStyle.Oblique;
        // A weight of 600 or more counts as bold. A null weight counts as not bold.
        boolean bold = weight != null && weight >= 600;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!name.startsWith(prefix) || !(name.endsWith(".ttf") || name.endsWith(".otf"))) {
                continue;
            }
            // Example: with Italic and weight 700, "notosans-bolditalic.ttf" is preferred and
            // "notosans-regular.ttf" comes after it. The name test is only a substring check.
            if (name.contains("italic") == italic && name.contains("bold") == bold) {
                preferred.add(file.getPath());
            } else {
                others.add(file.getPath());
            }
        }
        preferred.addAll(others);
        return preferred;
    }

    /** The typeface of the font file with the given weight and style; null if it cannot be read. */
    public static Typeface load(String path, Integer weight, FontStyle style, HashMap cache) {
        // Example key: "/system/fonts/a.ttf|700|Italic". A null weight or style shows as "null",
        // so it is cached apart from any real value.
        String key = path + "|" + weight + "|" + style;
        Typeface typeface = (Typeface) cache.get(key);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            return null;
        }
        boolean italic = style == FontStyle.Italic || style == FontStyle.Oblique;
        // From API 28 the exact weight can be applied. Older systems only know bold or not, so 600
        // or more is used as the cut-off there too.
        if (Build.VERSION.SDK_INT >= 28 && weight != null) {
            typeface = Typeface.create(typeface, weight, italic);
        } else {
            boolean bold = weight != null && weight >= 600;
            typeface = Typeface.create(typeface, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0));
        }
        cache.put(key, typeface);
        return typeface;
    }
}
