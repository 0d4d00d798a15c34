/*
 * Static helpers that build strings and lists or fail with a message; none of them keep state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Small list and string helpers shared across the app.
 */
public final class ListUtils {
    /**
     * The element n places from the end: n = 1 gives the last element.
     */
    public static Object getFromEnd(List list, int n) {
        // n must be between 1 and size; 0 or a value above size throws IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }

    public static Object first(List list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * A new list holding the given list's elements followed by element.
     */
    public static List plus(Object element, List list) {
        // Sized for one extra element so the final add needs no growth; the input list is left
        // unchanged.
        ArrayList result = new ArrayList(list.size() + 1);
        result.addAll(list);
        result.add(element);
        return result;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static void appendParts(StringBuilder sb, String a, String b, int value, String c) {
        sb.append(a);
        sb.append(b);
        // value is appended as decimal digits, so "a", "b", 7, "c" gives "ab7c".
        sb.append(value);
        sb.append(c);
    }

    /**
     * The message text followed by the value.
     */
    public static String formatWithValue(long value, String message) {
        return message + value;
    }

    public static void failUnsupported(Object receiver) {
        // Always throws, with the receiver's class name in the message, so a null receiver throws
        // NullPointerException instead.
        throw new UnsupportedOperationException("Unsupported for " + receiver.getClass().getName());
    }

    /**
     * The exception for a leftover element, naming the iterator's next element.
     */
    public static IllegalArgumentException unexpectedElement(Iterator iterator) {
        // Calls next(), so the iterator advances; with no element left it throws
        // NoSuchElementException instead of returning.
        return new IllegalArgumentException("Unexpected element: " + iterator.next());
    }
}
