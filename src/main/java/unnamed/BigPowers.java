/*
 * Computes powers of ten as BigInteger values. Exponents below 16 come from a fixed table. Larger
 * exponents are either assembled from a caller-supplied sorted cache, whose entries are combined
 * with NumberUtils.multiply, or computed directly as 5^n shifted left by n bits. fillPowers seeds
 * such a cache by splitting an exponent range recursively, and powerOfTenCached reads it back,
 * storing any intermediate powers it has to build. multiplyHigh is a separate helper that returns
 * the upper half of a 64-by-64-bit unsigned product.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public abstract class BigPowers {

    public static final BigInteger FIVE = BigInteger.valueOf(5);

    public static final BigInteger TEN_POW_16 = BigInteger.valueOf(10000000000000000L);

    public static final BigInteger FIVE_POW_16 = BigInteger.valueOf(152587890625L);

    public static final BigInteger[] POWERS_OF_TEN = new BigInteger[] {
        BigInteger.ONE,
        BigInteger.TEN,
        BigInteger.valueOf(100),
        BigInteger.valueOf(1000),
        BigInteger.valueOf(10000),
        BigInteger.valueOf(100000),
        BigInteger.valueOf(1000000),
        BigInteger.valueOf(10000000),
        BigInteger.valueOf(100000000),
        BigInteger.valueOf(1000000000),
        BigInteger.valueOf(10000000000L),
        BigInteger.valueOf(100000000000L),
        BigInteger.valueOf(1000000000000L),
        BigInteger.valueOf(10000000000000L),
        BigInteger.valueOf(100000000000000L),
        BigInteger.valueOf(1000000000000000L)
    };

    /**
     * The cache path needs at least one key at or below exponent, otherwise floorEntry yields
     * null. Example with keys {16, 32} and exponent 40: the floor is 32, and the recursion on 8
     * hits the table, so the result is 10^32 times 10^8.
     */
    public static BigInteger powerOfTen(NavigableMap<Integer, BigInteger> cache, int exponent) {
        if (exponent < POWERS_OF_TEN.length) {
            return POWERS_OF_TEN[exponent];
        }
        if (cache != null) {
            Map.Entry<Integer, BigInteger> floor = cache.floorEntry(exponent);
            int key = floor.getKey();

            return key == exponent ? floor.getValue()
                : NumberUtils.multiply(floor.getValue(), powerOfTen(cache, exponent - key));
        } else {
            // 10^n equals 5^n times 2^n, and multiplying by 2^n is a left shift by n bits. For n =
            // 20 this is 5^20 shifted left by 20.
            return FIVE.pow(exponent).shiftLeft(exponent);
        }
    }

    public static BigInteger powerOfTenCached(TreeMap<Integer, BigInteger> cache, int exponent) {
        // Clears the low four bits, so base is exponent rounded down to a multiple of 16: 37
        // becomes 32 and 48 stays 48. The value returned is the power for this rounded exponent.
        int base = exponent & ~(16 - 1);
        Map.Entry<Integer, BigInteger> floor = cache.floorEntry(base);

        int key = floor.getKey();
        BigInteger value = floor.getValue();

        if (key == base) {
            return value;
        }
        // Example: a floor key of 32 for a base of 48 leaves 16. That power is fetched or built
        // recursively and then stored, so later calls reuse it.
        int remainder = base - key;
        BigInteger cachedBase = cache.get(remainder);
        if (cachedBase == null) {
            cachedBase = powerOfTenCached(cache, remainder);
            cache.put(remainder, cachedBase);
        }
        return NumberUtils.multiply(value, cachedBase);
    }

    public static void fillPowers(TreeMap<Integer, BigInteger> cache, int from, int to) {

        // Spans of 18 exponents or fewer add no cache entry.
        if (to - from <= 18) {
            return;
        }

        // Split point rounded so that the remaining span is a multiple of 16.
        int mid = (from + to) >>> 1;
        // Example: from 0, to 100 gives mid 50. to minus mid is 50, which rounds up to 64, so
        // split is 36 and key is 64.
        int split = to - ((to - mid + 16 - 1) >> 4 << 4);
        int key = to - split;
        // An existing key stops the recursion into both halves, so a repeated fill over a covered
        // span does no work.
        if (!cache.containsKey(key)) {
            fillPowers(cache, from, split);
            fillPowers(cache, split, to);

            // Both halves are filled first, so the smaller entries this lookup combines are
            // already in the cache.
            cache.put(key, powerOfTenCached(cache, key));
        }
    }

    /** High 64 bits of the unsigned 128-bit product of {@code x} and {@code y}. */
    public static MultiplyResult multiplyHigh(long x, long y) {
        // Splits each operand into 32-bit halves, so every partial product fits in 64 unsigned
        // bits.
        long x0 = x & 0xffffffffL;
        long x1 = x >>> 32;
        long y0 = y & 0xffffffffL;
        long y1 = y >>> 32;
        long z0 = x0 * y0;
        // Adds the carry from the low product to one cross term. Splitting the sum into z1 and z2
        // lets the second cross term be added without overflowing.
        long t = x1 * y0 + (z0 >>> 32);
        long z1 = t & 0xffffffffL;
        long z2 = t >>> 32;
        z1 += x0 * y1;
        MultiplyResult result = new MultiplyResult();
        // Only high is set. The high word is the top product plus both carries from the middle
        // column.
        result.high = x1 * y1 + z2 + (z1 >>> 32);
        return result;
    }

}
