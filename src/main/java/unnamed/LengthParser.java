/*
 * Turns attribute text into a Dimension or a colour int, and raises ParseFailureException on text
 * that does not match rather than letting a platform exception escape.
 */
package unnamed;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the lengths and colours written in ChordPro and markup attributes: "12", "12pt",
 * "1.5em", "50%" (a number without a unit takes the caller's default unit), "#RRGGBB" or a colour
 * name.
 */
public final class LengthParser {
    /**
     * Group 1 is a signed decimal with an optional exponent, such as "-.5" or "1e3"; group 2 is
     * the optional unit, which may follow after spaces; matches() requires the whole trimmed text
     * to fit.
     */
    static final Pattern lengthPattern = Pattern.compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)\\s*(px|em|ex|in|cm|mm|pt|pc|%)?");

    public static Dimension parse(String text, DimensionUnit defaultUnit) throws ParseFailureException {
        // Null becomes empty text, which fails the match and so raises ParseFailureException
        // instead of a NullPointerException.
        Matcher matcher = lengthPattern.matcher(text != null ? text.trim() : "");
        if (!matcher.matches()) {
            throw new ParseFailureException("Invalid length: " + text);
        }
        float value = Float.parseFloat(matcher.group(1));
        String unit = matcher.group(2);
        if (unit == null) {
            return new Dimension(value, defaultUnit);
        }
        // "%" is not a usable enum constant name, so it is mapped by hand; other units go through
        // valueOf by their spelling, so "1.5em" gives Dimension(1.5, em).
        return new Dimension(value, unit.equals("%") ? DimensionUnit.percent : DimensionUnit.valueOf(unit));
    }

    public static int parseColor(String text) throws ParseFailureException {
        try {
            return Color.parseColor(text.trim());
        } catch (IllegalArgumentException e) {
            throw new ParseFailureException("Invalid colour: " + text);
        }
    }
}
