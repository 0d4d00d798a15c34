// Library roles moved out of DelayedAction (tagged logger kind 8, complex-colour XML reader, serialization path/parser helpers, HTTP status line and response kinds 6/12, log-encoding event kinds 16/17, pair table kind 15); no app code creates these kinds.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Multi-purpose holder whose meaning depends on kind. Each kind reuses the three loose fields
 * value, extra and index, so a method only works on an instance built by the constructor that
 * fills those fields the way that method casts them; otherwise a ClassCastException follows.
 */
final class DelayedActionLibraryRole {
    /**
     * Fixed at construction. Only toString() switches on it, where 7 prints a path and 12 prints a
     * status line.
     */
    public final int kind;
    /**
     * Primary slot, depending on kind: a tag, a shader, a stack, an element array, a pair array, a
     * lock object, a protocol, a log event or a response body.
     */
    public Object value;
    /**
     * Secondary slot: the message prefix, a color state list, per-entry positions, the virtual
     * stack, the item array, the status message, the log options or the header map.
     */
    public Object extra;
    /**
     * Counter or scalar slot: the lowest loggable level, the default color, the deepest path
     * entry, the count of copied symbols, the count of items or pairs, or the status code.
     */
    public int index;

    /**
     * Logger for a tag: value holds the tag, extra the message prefix and index the lowest
     * loggable level.
     */
    public DelayedActionLibraryRole(String tag, String[] prefixes) {
        kind = 8;
        // With no prefixes, extra holds an empty string and format() adds nothing before the
        // message.
        int length = prefixes.length;
        String prefix;
        if (length == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (int i = 0; i < length; i++) {
                String item = prefixes[i];
                // Only the opening bracket is present before the first item, so the comma goes
                // between items only. With prefixes {"a","b"} the prefix is "[a,b] ".
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(item);
            }
            // The trailing space separates the bracketed prefix from the message that format()
            // appends after it.
            prefix = builder.append("] ").toString();
        }
        extra = prefix;
        this.value = tag;
        // Log tags longer than 23 characters are rejected by the Android logging API on older
        // platforms, so the check fails fast here.
        if (tag.length() > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", tag, 23));
        }
        // the lowest level that is loggable for this tag, 8 if none is
        int level;
        // Levels run from 2 (verbose) to 7 (assert); if none is loggable the loop leaves 8, which
        // is above every level.
        for (level = 2; level <= 7 && !Log.isLoggable((String) this.value, level); level++) {}
        // Log.isLoggable is true from the tag's threshold upward, so the loop stops at the first
        // loggable level. If only levels 5 and up are loggable, index becomes 5.
        index = level;
    }

    /**
     * Reads a complex color resource: a gradient becomes a shader result, a selector a color state
     * list with its default color.
     */
    public static DelayedActionLibraryRole createFromXml(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        // The parser reads compiled XML. Its attributes are exposed as an AttributeSet so that the
        // themed typed arrays below can resolve them.
        XmlPullParser parser = resources.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips everything before the root element; type 2 is a start tag and type 1 the end of
        // the document.
        do {
            type = parser.next();
        } while (type != 2 && type != 1);

        // A document with no element is reported through ParseErrors.fail, and null is returned if
        // that call returns.
        if (type != 2) {
            ParseErrors.fail("No start tag found");
            return null;
        } else {
            String name = parser.getName();
            switch (name) {
                case "gradient":
                    String gradientName = parser.getName();
                    if (!gradientName.equals("gradient")) {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientName);
                    } else {
                        // Attributes are resolved against the given theme, so theme references in
                        // the XML become concrete values.
                        TypedArray array = ThemeAttrs.obtain(resources, theme, attrs, GradientStyleables.GRADIENT_COLOR);
                        float startX;
                        // Each attribute is read from the typed array only when it is present in
                        // the XML, so missing ones default to zero rather than to a theme value.
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null) {
                            // The number passed to the typed array is the attribute's position in
                            // GradientStyleables.GRADIENT_COLOR, not the order in which the
                            // attributes are read here.
                            startX = array.getFloat(8, 0.0F);
                        } else {
                            startX = 0.0F;
                        }

                        float startY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null) {
                            startY = array.getFloat(9, 0.0F);
                        } else {
                            startY = 0.0F;
                        }

                        float endX;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null) {
                            endX = array.getFloat(10, 0.0F);
                        } else {
                            endX = 0.0F;
                        }

                        float endY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null) {
                            endY = array.getFloat(11, 0.0F);
                        } else {
                            endY = 0.0F;
                        }

                        float centerX;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null) {
                            centerX = array.getFloat(3, 0.0F);
                        } else {
                            centerX = 0.0F;
                        }

                        float centerY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null) {
                            centerY = array.getFloat(4, 0.0F);
                        } else {
                            centerY = 0.0F;
                        }

                        int gradientType;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null) {
                            gradientType = array.getInt(2, 0);
                        } else {
                            gradientType = 0;
                        }

                        int startColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null) {
                            startColor = array.getColor(0, 0);
                        } else {
                            startColor = 0;
                        }

                        boolean hasCenterColor;
                        // Whether a center color was given decides between a two-stop and a
                        // three-stop gradient below, independent of the color value itself.
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
                            hasCenterColor = true;
                        } else {
                            hasCenterColor = false;
                        }

                        int centerColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
                            centerColor = array.getColor(7, 0);
                        } else {
                            centerColor = 0;
                        }

                        int endColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null) {
                            endColor = array.getColor(1, 0);
                        } else {
                            endColor = 0;
                        }

                        int tileMode;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null) {
                            tileMode = array.getInt(6, 0);
                        } else {
                            tileMode = 0;
                        }

                        float gradientRadius;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null) {
                            gradientRadius = array.getFloat(5, 0.0F);
                        } else {
                            gradientRadius = 0.0F;
                        }

                        // The typed array is recycled once every root attribute is read, before
                        // the loop moves the parser on to the children.
                        array.recycle();
                        // Only direct children of the gradient element count as stops; deeper
                        // elements are skipped.
                        int innerDepth = parser.getDepth() + 1;
                        // Colors and offsets are gathered in parallel boxed lists, in document
                        // order, and are handed to GradientStops together.
                        ArrayList offsets = new ArrayList<>(20);
                        ArrayList colors = new ArrayList<>(20);

                        while (true) {
                            // Type 1 is the end of the document, so a file that ends before the
                            // gradient's end tag still ends the loop.
                            type = parser.next();
                            if (type == 1) {
                                break;
                            }

                            int depth = parser.getDepth();
                            // An end tag above the child depth closes the gradient element and
                            // ends the stop list.
                            if (depth < innerDepth && type == 3) {
                                break;
                            }

                            // Text, comments and elements with other names at the child depth are
                            // ignored, so they never add a stop.
                            if (type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
                                // The AttributeSet wraps the parser, so at this point it exposes
                                // the attributes of the current item tag rather than the root's.
                                TypedArray itemArray = ThemeAttrs.obtain(resources, theme, attrs, GradientStyleables.GRADIENT_COLOR_ITEM);
                                boolean hasColor = itemArray.hasValue(0);
                                boolean hasOffset = itemArray.hasValue(1);
                                // A stop without both color and offset is rejected, so the colors
                                // and offsets lists always stay the same length.
                                if (!hasColor || !hasOffset) {
                                    throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                                }

                                int color = itemArray.getColor(0, 0);
                                float offset = itemArray.getFloat(1, 0.0F);
                                itemArray.recycle();
                                // Items with color red at offset 0 and blue at offset 1 give
                                // colors [red, blue] and offsets [0, 1].
                                colors.add(Integer.valueOf(color));
                                offsets.add(Float.valueOf(offset));
                            }
                        }

                        GradientStops stops = null;
                        // Explicit item stops win over the start, center and end color attributes.
                        if (colors.size() > 0) {
                            stops = new GradientStops(colors, offsets);
                        }

                        if (stops == null) {
                            if (hasCenterColor) {
                                // Three colors are passed when a centerColor attribute was
                                // present, and only start and end otherwise.
                                stops = new GradientStops(startColor, centerColor, endColor);
                            } else {
                                stops = new GradientStops(startColor, endColor);
                            }
                        }

                        Shader shader;
                        // Type 1 is radial, type 2 sweep, anything else linear. Tile mode 1
                        // repeats, 2 mirrors and any other value clamps.
                        if (gradientType != 1) {
                            if (gradientType != 2) {
                                // The stop colors and offsets are cast to int[] and float[] here,
                                // so GradientStops must hold them in those forms.
                                shader = new LinearGradient(startX, startY, endX, endY, (int[]) stops.colors, (float[]) stops.offsets,
                                        tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
                            } else {
                                // A sweep gradient uses only the center point and the stops, so
                                // tileMode and gradientRadius have no effect on it.
                                shader = new SweepGradient(centerX, centerY, (int[]) stops.colors, (float[]) stops.offsets);
                            }
                        } else {
                            // A radial gradient needs a positive radius; zero or a negative value
                            // fails the parse.
                            if (gradientRadius <= 0.0F) {
                                ParseErrors.fail("<gradient> tag requires 'gradientRadius' attribute with radial type");
                                return null;
                            }

                            shader = new RadialGradient(centerX, centerY, gradientRadius, (int[]) stops.colors, (float[]) stops.offsets,
                                    tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
                        }

                        // A gradient result has no state list and a default color of 0.
                        return new DelayedActionLibraryRole(shader, null, 0);
                    }
                case "selector":
                    // The selector is inflated from the same parser, which is still positioned at
                    // the root tag.
                    ColorStateList stateList = ColorListInflater.inflate(resources, parser, attrs, theme);
                    // A selector result has no shader; its default color is kept in index.
                    return new DelayedActionLibraryRole(null, stateList, stateList.getDefaultColor());
                default:
                    // Any other root tag fails the parse, and the message includes the parser's
                    // position.
                    throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
            }
        }
    }

    public String format(String message, Object... args) {
        // Formatting uses Locale.US so numbers read the same on every device; without arguments
        // the message is used as is, so a literal percent sign is safe.
        String text = args.length > 0 ? String.format(Locale.US, message, args) : message;
        // The prefix from the logger constructor comes first: with prefix "[a,b] " and message
        // "hi" the result is "[a,b] hi". Only a kind 8 instance has a String in extra.
        return ((String) this.extra).concat(text);
    }

    /**
     * Builds a path starting at "$" over the first index + 1 entries of value, with extra holding
     * the position chosen in each entry.
     */
    public String buildPath() {
        // Each entry of value adds a list index, a field name or a quoted key after the root "$".
        // A class element at position 1 named items, followed by a list at position 2, gives
        // "$.items[2]".
        StringBuilder path = new StringBuilder("$");
        // index is the deepest entry in use, so the loop covers entries 0 through index. An index
        // of -1 gives just "$".
        int max = this.index + 1;
        for (int i = 0; i < max; ++i) {
            Object obj = ((Object[]) this.value)[i];

            // An entry that is not a SerialElement is treated as a map key.
            if (obj instanceof SerialElement) {
                SerialElement el = (SerialElement) obj;
                // Lists print their index, other structures the element name
                if (IntCompare.areEqual(el.getKind(), ClassKind.LIST)) {
                    // A list position of -1 means no index is chosen yet and nothing is appended.
                    // For index 2 the text is "[2]".
                    if (((int[]) this.extra)[i] != -1) {
                        path.append("[");
                        path.append(((int[]) this.extra)[i]);
                        path.append("]");
                    }
                } else {
                    int tmpIndex = ((int[]) this.extra)[i];
                    // A negative element index adds nothing for other structures.
                    if (tmpIndex >= 0) {
                        path.append(".");
                        path.append(el.getElementName(tmpIndex));
                    }
                }
            } else if (obj != PathMarker.REMOVED) {
                path.append("['");
                path.append(obj);
                path.append("']");
            }
        }

        // Return the path
        return path.toString();
    }

    /**
     * Copies the next symbol's parse state onto the virtual stack, walking the real stack from its
     * top down; index counts the symbols already copied.
     */
    public void pushNext() {
        // Once every real symbol has been copied, further calls do nothing.
        if (index >= ((Stack<ParseSymbol>) value).size())
            return;

        // With a real stack of size 5 and index 0, the element at position 4 is read; the next
        // call reads position 3.
        ParseSymbol top = ((Stack<ParseSymbol>) value).elementAt(((Stack<ParseSymbol>) value).size() - 1 - index);
        ++index;

        ((Stack<Integer>) extra).push(new Integer(top.parseState));
    }

    /**
     * Meant for kind 0 results of createFromXml, where value is a shader or null and extra a state
     * list or null.
     */
    public boolean isStateful() {
        // Only a state list result can change with state; a gradient result never does.
        return (Shader) this.value == null && (ColorStateList) this.extra != null && ((ColorStateList) this.extra).isStateful();
    }

    /**
     * Adds an item unless the same object, compared by identity, is already present. The lock is
     * the object held in value.
     */
    public boolean addUnique(Object item) {
        // The duplicate scan, the growth and the write all run under this one lock, so concurrent
        // adds cannot take the same slot or both add the same item.
        synchronized (this.value) {
            Object[] items = (Object[]) this.extra;

            int j;
            // The scan is linear, so each add costs up to index comparisons.
            for (j = 0; j < this.index; ++j) {
                if (items[j] == item) {
                    return false;
                }
            }

            // When full the array doubles, so 10 slots grow to 20.
            if (this.index >= items.length) {
                Object[] grown = new Object[items.length * 2];
                System.arraycopy(items, 0, grown, 0, items.length);
                // The field and the local both switch to the new array before the write below, so
                // the item lands in the array that is kept.
                this.extra = items = grown;
            }

            items[this.index] = item;
            ++this.index;
            return true;
        }
    }

    /**
     * Returns the top of the virtual stack, failing on an empty stack instead of throwing the
     * stack's own exception.
     */
    public int top2() throws Exception {
        // This is the virtual stack that pushNext() fills.
        Stack<Integer> stack = (Stack<Integer>) extra;
        if (stack.empty()) {
            throw new Exception("Internal parser error: top() called on empty virtual stack");
        }

        return stack.peek();
    }

    public void warn(String message, Object... args) {
        // Logs at warning level under the tag held in value, with the prefix from extra; both come
        // from the logger constructor.
        Log.w((String) this.value, format(message, args));
    }

    /**
     * Stores name and value pairs side by side, the pair for entry n at slots 2n and 2n+1; index
     * is the count of stored pairs.
     */
    public void put(String name, PropertyValue entry) {
        // count is the number of pairs once this one is added, so needed is the number of slots
        // the array must hold.
        int count = this.index + 1;
        Object[] entries = (Object[]) this.value;
        int length = entries.length;
        // A negative sum means the int overflowed, so the request is rejected.
        int needed = count + count;
        if (needed > length) {
            if (needed < 0) {
                Checks.fail("cannot store more than MAX_VALUE elements");
                return;
            }
            // Growth is by half plus one; if that is still short the capacity becomes the next
            // power of two at or above the need. With length 8 and need 16 the first step gives
            // 13, so the capacity becomes 16.
            int capacity = length + (length >> 1) + 1;
            if (capacity < needed) {
                // The decrement keeps an exact power of two from being doubled. A need of 17 gives
                // highestOneBit(16) = 16 and a capacity of 32.
                needed--;
                int highestOneBit = Integer.highestOneBit(needed);
                capacity = highestOneBit + highestOneBit;
            }

            // A capacity that overflowed to negative is capped at Integer.MAX_VALUE.
            entries = Arrays.copyOf(entries, capacity < 0 ? Integer.MAX_VALUE : capacity);
            this.value = entries;
        }

        int current = this.index;
        int slot = current + current;
        // The name goes in the even slot and its value in the odd slot after it, so the third pair
        // uses slots 4 and 5.
        entries[slot] = name;
        entries[slot + 1] = entry;
        this.index = current + 1;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 7:
                return buildPath();
            case 12: {
                StringBuilder builder = new StringBuilder();
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1.
                if ((HttpProtocol) value == HttpProtocol.HTTP_1_0) {
                    builder.append("HTTP/1.0");
                } else {
                    builder.append("HTTP/1.1");
                }
                // Status line form: for HTTP/1.1 with code 200 and message OK the text is
                // "HTTP/1.1 200 OK".
                return builder.append(' ').append(index).append(' ').append((String) extra).toString();
            }
            default:
                // Every other kind falls back to Object's form, the class name and hash code.
                return super.toString();
        }
    }

    public DelayedActionLibraryRole(LogEvent event, int index) {
        kind = 16;
        // Both log-encoding kinds start with options built from 0; the two differ only in the kind
        // and in which encoding class they initialize.
        extra = new LogOptions(0);
        this.value = event;
        // The encoding is initialized in the constructor, so it is set up before the instance is
        // used.
        ByteLogEncoding.ensureInitialized();
        this.index = index;
    }

    /**
     * The marker byte only selects this overload, and its value is not stored.
     */
    public DelayedActionLibraryRole(LogEvent event, int index, byte marker) {
        kind = 17;
        extra = new LogOptions(0);
        this.value = event;
        TextLogEncoding.ensureInitialized();
        this.index = index;
    }

    /**
     * Only kind is set; value and extra stay null and index stays 0.
     */
    public DelayedActionLibraryRole(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 15 starts an empty pair table with room for 4 pairs; other kinds start a lock object
     * and a 10-slot list for addUnique.
     */
    public DelayedActionLibraryRole(int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                // Eight slots hold four name and value pairs for put(), which grows the array as
                // needed.
                value = new Object[8];
                index = 0;
                return;
            default:
                // value becomes the lock object that addUnique synchronizes on, and extra becomes
                // its item array, with index counting the stored items from 0.
                value = new Object();
                extra = new Object[10];
                return;
        }
    }

    public DelayedActionLibraryRole(HttpProtocol protocol, int code, String message) {
        kind = 12;
        this.value = protocol;
        this.index = code;
        this.extra = message;
    }

    public DelayedActionLibraryRole(Shader shader, ColorStateList colors, int defaultColor) {
        kind = 0;
        this.value = shader;
        this.extra = colors;
        this.index = defaultColor;
    }

    /**
     * The status code and the body stream are kept exactly as given.
     */
    public DelayedActionLibraryRole(int statusCode, InputStream body, Map headers) {
        kind = 6;
        this.index = statusCode;
        this.value = body;
        // Header names are compared ignoring case; null or blank names are dropped and every value
        // list is read-only.
        TreeMap sortedHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            // A name made only of whitespace, such as " ", trims to length 0 and is dropped along
            // with null names.
            if (entry.getKey() != null && ((String) entry.getKey()).trim().length() != 0) {
                // Names that differ only in case share one entry. A later one keeps the first
                // key's spelling but replaces the value list with its own.
                sortedHeaders.put((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue()));
            }
        }
        // The map is also wrapped read-only, so neither the key set nor any value list can be
        // changed through it.
        extra = Collections.unmodifiableMap(sortedHeaders);
    }

}
