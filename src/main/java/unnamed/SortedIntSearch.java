/*
 * Runs a binary search over a SortedKeyTable's sorted keys. It returns the position of the first
 * key greater than the given value.
 */
package unnamed;

public abstract class SortedIntSearch {
    public static final int binarySearchIndex(SortedKeyTable wrapper, int targetVal) {
        int[] keys = wrapper.keys;
        // The search looks for targetVal + 1. A hit returns that index and a miss returns the
        // insertion point. For keys {2, 5, 9}, targetVal 4 finds 5 at index 1. targetVal 5 misses
        // 6 with low ending at 2, so mid is -3 and ~(-3) gives 2.
        int target = targetVal + 1;

        int low = 0;
        // The upper bound comes from values.length, so keys must hold at least that many entries.
        int high = wrapper.values.length - 1;

        int mid;
        while (true) {
            if (low > high) {
                mid = -low - 1;
                break;
            }

            // The unsigned shift halves the sum correctly even if low + high overflows int.
            mid = low + high >>> 1;
            int thisVal = keys[mid];
            if (thisVal < target) {
                low = mid + 1;
            } else {
                if (thisVal <= target) {
                    break;
                }

                high = mid - 1;
            }
        }

        int result;
        if (mid >= 0) {
            result = mid;
        } else {
            // ~mid undoes -low - 1, giving the insertion point low.
            result = ~mid;
        }

        return result;
    }
}
