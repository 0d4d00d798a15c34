/*
 * Static helpers for arrays: a membership test, nested structural equality, range copies, null
 * filtering, joining bytes into text, and conversion to lists and sets. The copy helpers share one
 * rule and pass endIndex minus startIndex as the length to System.arraycopy, and copyObjectsFrom
 * delegates to copyObjects. joinToString and copyObjectsFrom take a mask of omitted-argument bits
 * and swap in defaults before the main work. Several methods call getClass on their arrays so that
 * a null argument fails at once with NullPointerException.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ArrayUtils extends BaseUtils {

    /**
     * Scans linearly from index 0, and index is set to -1 only when the end is reached with no
     * match, so the result is true only on a hit. An empty array returns false.
     */
    public static boolean containsInt(int[] array, int value) {
        array.getClass();
        int length = array.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                index = -1;
                break;
            }
            if (value == array[index]) {
                break;
            }
            index++;
        }
        return index >= 0;
    }

    /**
     * Recurses into nested Object[] and uses Arrays.equals for each primitive array kind and for
     * the values arrays inside the unsigned wrappers. The same reference or two nulls count as
     * equal, while one null or different lengths do not.
     */
    public static boolean deepEquals(Object[] first, Object[] other) {
        if (first == other) {
            return true;
        }
        if (first == null || other == null || first.length != other.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            Object obj1 = first[i];
            Object obj2 = other[i];
            if (obj1 != obj2) {
                if (obj1 == null || obj2 == null) {
                    return false;
                }
                if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
                    if (!deepEquals((Object[]) obj1, (Object[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof byte[] && obj2 instanceof byte[]) {
                    if (!Arrays.equals((byte[]) obj1, (byte[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof short[] && obj2 instanceof short[]) {
                    if (!Arrays.equals((short[]) obj1, (short[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof int[] && obj2 instanceof int[]) {
                    if (!Arrays.equals((int[]) obj1, (int[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof long[] && obj2 instanceof long[]) {
                    if (!Arrays.equals((long[]) obj1, (long[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof float[] && obj2 instanceof float[]) {
                    if (!Arrays.equals((float[]) obj1, (float[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof double[] && obj2 instanceof double[]) {
                    if (!Arrays.equals((double[]) obj1, (double[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof char[] && obj2 instanceof char[]) {
                    if (!Arrays.equals((char[]) obj1, (char[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof boolean[] && obj2 instanceof boolean[]) {
                    if (!Arrays.equals((boolean[]) obj1, (boolean[]) obj2)) {
                        return false;
                    }
                } else if (obj1 instanceof UnsignedByteArray && obj2 instanceof UnsignedByteArray) {
                    if (!Arrays.equals(((UnsignedByteArray) obj1).values, ((UnsignedByteArray) obj2).values)) {
                        return false;
                    }
                } else if (obj1 instanceof UnsignedShortArray && obj2 instanceof UnsignedShortArray) {
                    if (!Arrays.equals(((UnsignedShortArray) obj1).values, ((UnsignedShortArray) obj2).values)) {
                        return false;
                    }
                } else if (obj1 instanceof UnsignedIntArray && obj2 instanceof UnsignedIntArray) {
                    if (!Arrays.equals(((UnsignedIntArray) obj1).values, ((UnsignedIntArray) obj2).values)) {
                        return false;
                    }
                } else if (obj1 instanceof UnsignedLongArray && obj2 instanceof UnsignedLongArray) {
                    if (!Arrays.equals(((UnsignedLongArray) obj1).values, ((UnsignedLongArray) obj2).values)) {
                        return false;
                    }
                } else if (!obj1.equals(obj2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the half-open range from startIndex to endIndex. For example, start 2, end 5 and
     * offset 0 copy src[2..4] into destination[0..2]. An end before the start gives a negative
     * length, which System.arraycopy rejects with IndexOutOfBoundsException.
     */
    public static void copyObjects(int destinationOffset, int startIndex, int endIndex, Object[] src, Object[] destination) {
        src.getClass();
        destination.getClass();
        System.arraycopy(src, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Uses the same range rule, but the parameter order differs from copyObjects and endIndex
     * comes last.
     */
    public static void copyInts(int destinationOffset, int startIndex, int[] src, int[] destination, int endIndex) {
        src.getClass();
        destination.getClass();
        System.arraycopy(src, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Uses the same range rule for bytes, with startIndex placed after destination, so check the
     * argument order at each call.
     */
    public static void copyBytes(byte[] src, int destinationOffset, byte[] destination, int startIndex, int endIndex) {
        src.getClass();
        destination.getClass();
        System.arraycopy(src, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Always writes from destination offset 0. With mask 4, startIndex 7 and endIndex 3, elements
     * src[0..2] are copied.
     */
    public static void copyObjectsFrom(int startIndex, int endIndex, int mask, Object[] src, Object[] destination) {
        // Bit 4 of the mask means the start index was omitted
        int start = (mask & 4) != 0 ? 0 : startIndex;
        copyObjects(0, start, endIndex, src, destination);
    }

    /**
     * Returns a new list of the non-null elements in their original order. An empty or all-null
     * array gives an empty list.
     */
    public static ArrayList nonNullList(Object[] array) {
        ArrayList destination = new ArrayList<>();
        for (Object element : array) {
            if (element != null) {
                destination.add(element);
            }
        }
        return destination;
    }

    /**
     * With mask 0, no transform, separator ", " and bytes {1, -2}, the result is "[1, -2]", and an
     * empty array gives "[]". Without a transform, bytes print as signed decimals.
     */
    public static String joinToString(byte[] bytes, String separator, ByteTransform transform, int mask) throws IOException {
        // The mask marks omitted arguments: 2 = prefix, 4 = postfix, 0x20 = transform
        String postfix = "";
        String prefix = (mask & 2) != 0 ? "" : "[";
        if ((mask & 4) == 0) {
            postfix = "]";
        }
        if ((mask & 0x20) != 0) {
            transform = null;
        }
        bytes.getClass();
        StringBuilder buffer = new StringBuilder();
        Appendable appendable = buffer;
        appendable.append(prefix);
        int count = 0;
        for (byte value : bytes) {
            // The count is incremented before the test, so a separator goes before every element
            // except the first.
            if (++count > 1) {
                appendable.append(separator);
            }
            if (transform != null) {
                appendable.append((CharSequence) transform.invoke(Byte.valueOf(value)));
            } else {
                appendable.append(String.valueOf(value));
            }
        }
        appendable.append(postfix);
        return buffer.toString();
    }

    /**
     * Length 0 returns the shared EmptyImmutableList instance and length 1 returns Kotlin's
     * listOf. Longer arrays get a new ArrayList filled from an ArrayCollection over the array.
     */
    public static List asList(Object[] array) {
        switch (array.length) {
            case 0:
                return EmptyImmutableList.INSTANCE;
            case 1:
                return CollectionsKt.listOf(array[0]);
        }
        return new ArrayList<>(new ArrayCollection(array, false));
    }

    /**
     * Keeps the first occurrence of each element in array order, so {a, b, a} gives a then b. A
     * single element goes into Collections.singleton, which cannot be modified. Longer arrays fill
     * a LinkedHashSet presized by MapSizing.capacityFor.
     */
    public static Set toSet(Object[] array) {
        Set set;
        switch (array.length) {
            case 0:
                return EmptyImmutableSet.INSTANCE;
            case 1:
                set = Collections.singleton(array[0]);
                set.getClass();
                return set;
            default:
                set = new LinkedHashSet<>(MapSizing.capacityFor(array.length));
                int length = array.length;
                for (int i = 0; i < length; i++) {
                    set.add(array[i]);
                }
                return set;
        }
    }
}
